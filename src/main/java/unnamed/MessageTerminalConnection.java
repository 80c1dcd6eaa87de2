package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.serialport.ISerialPort;
import unnamed.ResponseMessage.MessageType;

/**
 * Połączenie z terminalem wiadomości przez port szeregowy: komunikaty po jednym w linii. Wątek odczytu
 * składa z nadchodzących linii komunikaty i, gdy włączone są powiadomienia o odpowiedziach, kolejkuje je
 * dla {@link #receive()}; po utracie portu próbuje go otworzyć ponownie. Gdy połączenie jest bezczynne,
 * nadzór (watchdog) co pewien czas wysyła terminalowi stan kasy, więc utrata łącza wychodzi na jaw
 * także między transakcjami.
 */
class MessageTerminalConnection {

    final SettingValue pairingKey;
    final String stationName;

    private final ISerialPort port;
    private final AppLogger logger;
    private final int pollTime;
    private final int watchDogTime;
    private final BlockingQueue<ResponseMessage> responses = new LinkedBlockingQueue<>();
    private volatile boolean connected;
    private volatile boolean watchDog;
    private volatile boolean stateNotification;
    private volatile boolean responseNotification;
    private volatile boolean waitingForResponse;
    private volatile byte[] terminalState = new byte[0];
    private volatile long lastSent = System.currentTimeMillis();

    MessageTerminalConnection(ISerialPort port, Settings settings, AppLogger logger) {
        this.port = port;
        this.logger = logger;
        this.pairingKey = new SettingValue(settings, "messageTerminal.pairingKey", "");
        this.stationName = settings.get("messageTerminal.stationName", "POS");
        this.pollTime = settings.getInt("messageTerminal.pollTime", 500);
        this.watchDogTime = settings.getInt("messageTerminal.watchDogTime", 60000);
        setIdle(true);
        open();
        Thread reader = new Thread(this::readMessages, "message-terminal");
        reader.setDaemon(true);
        reader.start();
    }

    private void open() {
        try {
            port.open();
            connected = true;
        } catch (IOException e) {
            lost(e);
        }
    }

    private void lost(IOException e) {
        if (connected) {
            logger.log(Level.WARNING, "Brak połączenia z terminalem", e);
        }
        connected = false;
    }

    private void readMessages() {
        byte[] buffer = new byte[512];
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            if (!connected) {
                NumberUtils.sleep(pollTime);
                open();
                continue;
            }
            try {
                int count = port.read(buffer, pollTime);
                for (int i = 0; i < count; i++) {
                    if (buffer[i] == '\n') {
                        received(NumberUtils.convert(line.toByteArray()).trim());
                        line.reset();
                    } else {
                        line.write(buffer[i]);
                    }
                }
                if (watchDog && System.currentTimeMillis() - lastSent >= watchDogTime) {
                    send(new ResponseMessage(MessageType.B3, "", NumberUtils.bytesToString(terminalState)));
                }
            } catch (IOException e) {
                lost(e);
                port.close();
            } catch (ECardPaymentException e) {
                port.close();
            }
        }
    }

    private void received(String text) {
        waitingForResponse = false;
        if (!responseNotification) {
            logger.log(Level.FINE, "Pominięty komunikat terminala: " + text);
            return;
        }
        try {
            responses.add(ResponseMessage.parse(text));
        } catch (ResponseParseException e) {
            logger.log(Level.WARNING, e.getMessage());
        }
    }

    synchronized void send(TerminalMessage message) throws ECardPaymentException {
        String text = message.serialize();
        try {
            port.write(NumberUtils.convert(text + "\n"));
        } catch (IOException e) {
            lost(e);
            throw new ECardPaymentException("Brak połączenia z terminalem", e);
        }
        lastSent = System.currentTimeMillis();
        if (stateNotification) {
            waitingForResponse = true;
        }
    }

    /** Następny komunikat terminala albo EMPTY, gdy nic nie nadeszło w czasie odpytywania. */
    ResponseMessage receive() throws InterruptedException {
        ResponseMessage message = responses.poll(pollTime, TimeUnit.MILLISECONDS);
        return message == null ? ResponseMessage.EMPTY : message;
    }

    void clearQueues() {
        responses.clear();
    }

    boolean isConnected() {
        return connected;
    }

    /** Czy terminal nie odezwał się jeszcze po zleceniu wysłanym z powiadomieniem o stanie. */
    boolean isWaitingForResponse() {
        return waitingForResponse;
    }

    void setWatchDog(boolean watchDog) {
        this.watchDog = watchDog;
    }

    /** Włączone: wysłany komunikat to zlecenie, na które kasa czeka (isWaitingForResponse). */
    void setStateNotification(boolean stateNotification) {
        this.stateNotification = stateNotification;
    }

    /** Włączone: komunikaty terminala trafiają do kolejki; wyłączone: są pomijane. */
    void setResponseNotification(boolean responseNotification) {
        this.responseNotification = responseNotification;
    }

    /** Bezczynne połączenie nie czeka na odpowiedź, a nadzór działa, gdy ustawiono jego okres. */
    void setIdle(boolean idle) {
        if (idle) {
            waitingForResponse = false;
        }
        watchDog = idle && watchDogTime > 0;
    }

    void updateTerminalState(byte[] terminalState) {
        this.terminalState = terminalState;
    }
}
