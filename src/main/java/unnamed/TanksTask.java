/*
 * Fetches the current tank states from the server on whichever thread runs it. When run returns,
 * the caller reads the tanks array or error. The request is sent with empty Params. Only a
 * UdrStruct reply whose data reports success is parsed, turning each element of the tanks array
 * into one TankItem. Send failures reset the connection and are rethrown to the outer catch. That
 * catch logs them and stores them in error, as it does for malformed or invalid reply data.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.util.logging.Level;

class TanksTask implements Runnable {
    private ServiceClient   connection;
    private AppLogger   logger;

    /**
     * Set only after a successful UdrStruct reply. An empty tanks array gives a zero-length array,
     * not null.
     */
    TankInfo[]  tanks = null;
    /**
     * Holds the failure read by the caller. Inside run it also carries a send failure from the
     * inner catch to the throw below.
     */
    OperationException  error = null;

    public TanksTask(ServiceClient conn, AppLogger a_logger) {
        connection = conn;
        logger = a_logger;
    }

    @Override
    public void run() {
        try {
            RequestObject   request = RequestUtils.createRequest(RequestType.Tanks);
            request.put("Params", new RequestObject());
            Response resp = null;
            try {
                resp = connection. getTransport().send(request);
            } catch ( OperationException e ) {
                // resp stays null after a failed send. The throw below passes this error on to
                // the outer catch.
                error = e;
                connection. resetConnection();
            } catch ( ConnectionException e ) {
                ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
                error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
                connection. resetConnection();
            }
            if ( resp != null && resp. getType() == ReceiveDataType.UdrStruct ) {
                if (RequestUtils.isSuccess(resp.getData())) {
                    JsonArray items = resp. getData().getObject("Return").getArray("tanks");
                    // One slot per reply element: four tank entries give an array of length 4.
                    tanks = new TankInfo[ items.size() ];
                    for ( int i=0;i<items.size();i++ ) tanks[ i ] = new TankItem((JsonObject)items.get(i));
                } else {
                    RequestUtils.handleError(resp.getData());
                }
            }
            else {
                // A null response with no saved error means send returned nothing without
                // throwing, which is reported as a no-response error.
                if ( resp == null ) throw error != null ? error : new OperationException(ErrorLog.NO_RESPONSE_MESSAGE);
                else throw new OperationException("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
            }
        } catch ( OperationException e ) {
            // An exact match on the no-response text is logged as a bare message. Other failures
            // are logged with the exception.
            if ( e.getMessage().compareTo(ErrorLog.NO_RESPONSE_MESSAGE) == 0 ) {
                ErrorLog.log(logger, Level.SEVERE,ErrorLog.NO_RESPONSE_MESSAGE);
            } else {
                ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            }
            error = e;
        } catch ( MalformedDataException e ) {
            ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        } catch ( InvalidObjectException e ) {
            ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        }
    }
}
