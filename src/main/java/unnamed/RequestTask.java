/*
 * Runs one generic service request of the configured type and leaves its outcome in result or
 * error for the thread waiting on it. The caller fills params before queuing. run sends them
 * through sendForObject, using an empty object when params is null, and keeps the Return object on
 * success. Failures become an OperationException. Transport and connection failures also reset the
 * connection; malformed data does not.
 */
package unnamed;

import java.util.logging.Level;

class RequestTask implements Runnable {
    private RequestType    operation = null;
    private ServiceClient  connection;
    private AppLogger        logger;

    JsonObject params = null;
    JsonObject result = null;
    OperationException error = null;

    public RequestTask(RequestType a_operation, ServiceClient a_connection, AppLogger a_logger)
    {
        operation = a_operation;
        connection = a_connection;
        logger = a_logger;
    }

    @Override
    public void run() {
        try {
            RequestObject   request = RequestUtils.createRequest(operation);
            request.put("Params", params==null ? new RequestObject() : params);
            JsonObject resp = connection.getTransport().sendForObject(request);
            if ( RequestUtils.isSuccess(resp)) result = resp.getObject("Return");
            else {
                OperationException err = RequestUtils.getError(resp);
                // A failed reply without error details still gets an error, so a failed reply
                // never leaves error null.
                if ( err == null ) err = new OperationException(ErrorLog.NO_RESPONSE_MESSAGE);
                ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",err);
                error = err;
            }
        } catch ( OperationException e ) {
            error = e;
            ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            // The connection is reset after transport errors so the next request starts afresh.
            connection. resetConnection();
        } catch ( ConnectionException e ) {
            ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
            connection. resetConnection();
        } catch ( MalformedDataException e ) {
            ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        }
    }
}
