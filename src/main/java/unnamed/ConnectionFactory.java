package unnamed;

import java.net.InetSocketAddress;

/**
 * Adres sterownika stacji paliw i czasy oczekiwania połączenia, z ustawień.
 */
class ConnectionFactory {

    /**
     * Czasy oczekiwania w milisekundach: na nawiązanie połączenia i na odpowiedź.
     */
    static final class Options {
        final int connectTimeout;
        final int readTimeout;

        Options(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }
    }

    private final Settings settings;

    ConnectionFactory(Settings settings) {
        this.settings = settings;
    }

    InetSocketAddress getAddress() {
        return new InetSocketAddress(settings.get("petrol.host", "127.0.0.1"), settings.getInt("petrol.port", 5050));
    }

    Options getOptions() {
        return new Options(settings.getInt("petrol.connectTimeout", 2000), settings.getInt("petrol.readTimeout", 5000));
    }
}
