/*
 * Keeps one socket to the station controller and turns line-based traffic into blocking request
 * and reply calls. connect() opens the socket and starts a daemon reader thread that routes each
 * incoming line: event lines go to the listeners, and every other line goes to a reply queue tied
 * to that connection. send() writes under the instance lock and then waits on that queue outside
 * it, while the exchange lock keeps one request waiting at a time. Callers get a live connection
 * through getTransport() before sending.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Połączenie TCP ze sterownikiem stacji paliw. Każde żądanie i każda odpowiedź to jeden wiersz JSON.
 * Wiersze z polem "Event" są zdarzeniami sterownika i trafiają do odbiorców zdarzeń. Połączenie
 * jest nawiązywane przy pierwszym żądaniu i po każdym zerwaniu.
 */
class ServiceClient {

    private final InetSocketAddress address;
    private final ConnectionFactory.Options options;
    private final AppLogger logger;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A single extra listener, notified after the listener list; setEventListener replaces it.
     */
    private volatile EventListener eventListener;
    private Socket socket;
    private PrintWriter out;
    /**
     * A new queue is made for each connection, so the reader of a closed socket fills only its own
     * queue, and its final IOException cannot reach a request on the next connection.
     */
    private LinkedBlockingQueue<Object> replies;
    /** Jedno żądanie naraz czeka na swoją odpowiedź. */
    private final Object exchange = new Object();

    ServiceClient(InetSocketAddress address, ConnectionFactory.Options options, AppLogger logger) {
        this.address = address;
        this.options = options;
        this.logger = logger;
    }

    /**
     * Connects lazily. It returns at once when the socket is open, and otherwise connects or
     * throws ConnectionException.
     */
    synchronized ServiceClient getTransport() throws ConnectionException {
        if (!isConnected()) connect();
        return this;
    }

    /**
     * Wysyła żądanie i czeka na odpowiedź nie dłużej niż czas odczytu z ustawień.
     */
    Response send(RequestObject request) throws OperationException, ConnectionException, MalformedDataException {
        synchronized (exchange) {
            LinkedBlockingQueue<Object> queue;
            // The queue is taken under the same lock as the write, so it belongs to the connection
            // the request went out on.
            synchronized (this) {
                if (!isConnected()) throw new ConnectionException("Brak połączenia z serwerem", null);
                queue = replies;
                // The writer was created with autoflush, so println sends the line at once;
                // PrintWriter swallows IOExceptions, hence the checkError test.
                out.println(request);
                if (out.checkError()) throw new ConnectionException("Błąd zapisu do serwera", null);
            }
            Object reply;
            try {
                // Waits at most readTimeout milliseconds; with 5000, for example, a silent
                // controller yields null after five seconds.
                reply = queue.poll(options.readTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new OperationException(ErrorLog.NO_RESPONSE_MESSAGE, e);
            }
            if (reply == null) throw new OperationException(ErrorLog.NO_RESPONSE_MESSAGE);
            // The reader thread enqueues an IOException when the socket ends, so a waiting request
            // fails with ConnectionException instead of running out its timeout.
            if (reply instanceof IOException) throw new ConnectionException("Połączenie z serwerem zostało przerwane", (IOException) reply);
            String line = ((String) reply).trim();
            // A reply starting with '[' is a JSON array and is passed on unparsed as an iterator
            // response; any other reply must parse as an object.
            if (line.startsWith("[")) return new Response(ReceiveDataType.UdrIterator, line);
            return new Response(ReceiveDataType.UdrStruct, JsonObject.parse(line));
        }
    }

    JsonObject sendForObject(RequestObject request) throws OperationException, ConnectionException, MalformedDataException {
        Response response = send(request);
        // Rejects array replies, which send() leaves unparsed.
        if (response.getType() != ReceiveDataType.UdrStruct) throw new MalformedDataException("Odpowiedź serwera nie jest obiektem");
        try {
            return response.getData();
        } catch (IOException e) {
            throw new MalformedDataException(e.getMessage());
        }
    }

    /**
     * Called with the instance lock held, from getTransport and reconnect. The socket field is set
     * only after both streams open, so a failed connect leaves isConnected() false.
     */
    private void connect() throws ConnectionException {
        Socket s = new Socket();
        try {
            s.connect(address, options.connectTimeout);
            out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            socket = s;
            replies = new LinkedBlockingQueue<>();
            LinkedBlockingQueue<Object> queue = replies;
            // A daemon thread, so the reader does not keep the JVM alive. It receives the socket,
            // reader and queue as arguments instead of reading the fields, which a later connect
            // replaces.
            Thread reader = new Thread(() -> read(s, in, queue), "PetrolClient.reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            out = null;
            throw new ConnectionException("Brak połączenia z serwerem " + address, e);
        }
    }

    private void read(Socket s, BufferedReader in, LinkedBlockingQueue<Object> queue) {
        // try-with-resources closes the socket whenever the loop ends, for any reason.
        try (s) {
            String line;
            while ((line = in.readLine()) != null) {
                // Lines that are not events, including unparsable ones, are queued as replies.
                if (!dispatch(line)) queue.add(line);
            }
            // End of stream becomes an IOException, so a waiting send() fails at once.
            queue.add(new IOException("Serwer zamknął połączenie"));
        } catch (IOException e) {
            queue.add(e);
        }
    }

    /**
     * Przekazuje zdarzenie odbiorcom; false, gdy wiersz nie jest zdarzeniem.
     */
    private boolean dispatch(String line) {
        try {
            JsonObject message = JsonObject.parse(line);
            if (!message.has("Event")) return false;
            String event = message.getString("Event");
            JsonObject data = message.getObject("Data");
            // Listeners run on the reader thread. A RuntimeException from one skips the remaining
            // listeners and the host; it is logged, and the line still counts as an event.
            for (EventListener l : listeners) l.onEvent(event, data);
            EventListener host = eventListener;
            if (host != null) host.onEvent(event, data);
        } catch (MalformedDataException e) {
            return false;
        } catch (RuntimeException e) {
            ErrorLog.log(logger, Level.SEVERE, "Błąd obsługi zdarzenia serwera", e);
        }
        return true;
    }

    /**
     * Closing the socket makes the reader's readLine fail, so that reader's queue receives the
     * IOException; replies keeps its queue until the next connect.
     */
    synchronized void resetConnection() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                ErrorLog.log(logger, Level.WARNING, "Błąd zamykania połączenia", e);
            }
        }
        socket = null;
        out = null;
    }

    /**
     * Failure is logged rather than thrown, so the client stays disconnected until a later
     * getTransport tries again.
     */
    synchronized void reconnect() {
        resetConnection();
        try {
            connect();
        } catch (ConnectionException e) {
            ErrorLog.log(logger, Level.SEVERE, e.getMessage(), e);
        }
    }

    void close() {
        resetConnection();
    }

    synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }
}
