package pl.com.galnolix.serialport;

import java.io.IOException;

/**
 * Port szeregowy terminala: strumień bajtów w obie strony. Dostarcza go program kasowy.
 */
public interface ISerialPort {

    void open() throws IOException;

    void close();

    void write(byte[] data) throws IOException;

    /**
     * Czyta do buffer.length bajtów; czeka na pierwszy najwyżej timeoutMillis ms.
     *
     * @return liczba odczytanych bajtów, 0 gdy nic nie nadeszło w tym czasie
     */
    int read(byte[] buffer, int timeoutMillis) throws IOException;
}
