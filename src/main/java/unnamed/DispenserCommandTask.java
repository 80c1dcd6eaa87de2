/*
 * Prepares one dispenser or station-wide command and runs it as a Runnable: a selector such as
 * authorize or stopAll builds a RequestTask of the matching request type, and run executes it and
 * copies its error.
 */
package unnamed;

/**
 * Jedno polecenie dla dystrybutora lub dla wszystkich dystrybutorów, wybrane przed przekazaniem
 * zadania do wykonania.
 */
class DispenserCommandTask implements Runnable {
    private ServiceClient connection;
    private AppLogger logger;
    private RequestTask command = null;

    OperationException error = null;

    DispenserCommandTask(ServiceClient conn, AppLogger a_logger) {
        connection = conn;
        logger = a_logger;
    }

    void releaseAll() { select(RequestType.ReleaseAll, null); }
    void stopAll() { select(RequestType.StopAll, null); }
    void authorize(int dispenser) { select(RequestType.AuthorizeDispenser, dispenser); }
    void stop(int dispenser) { select(RequestType.StopDispenser, dispenser); }
    void resume(int dispenser) { select(RequestType.ResumeDispenser, dispenser); }
    void finish(int dispenser) { select(RequestType.FinishDispenser, dispenser); }
    void pause(int dispenser) { select(RequestType.PauseDispenser, dispenser); }

    /**
     * Each call replaces the previously selected command; a null dispenser leaves the request
     * without a dispenser number. A selector must be called before run, since command starts as
     * null.
     */
    private void select(RequestType operation, Integer dispenser) {
        command = new RequestTask(operation, connection, logger);
        RequestObject request = new RequestObject();
        if (dispenser != null) request.put("dispencerNumber", dispenser);
        command.params = request;
    }

    @Override
    public void run() {
        command.run();
        error = command.error;
    }
}
