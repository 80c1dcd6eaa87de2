/*
 * Fetches the list of fuel tank deliveries from the server on whichever thread runs it. When run
 * returns, the caller reads the deliveries array or error. The request goes out with empty Params
 * through the connection transport. Only a UdrStruct response whose data reports success is
 * parsed, with one FuelTankDeliveryItem per element of the tankDelivery array. Send failures,
 * server errors and parsing errors all reach the outer catches, which log them and store an
 * OperationException in error.
 */
package unnamed;

import java.util.logging.Level;

class FuelTankDeliveriesTask implements Runnable {
    private ServiceClient   connection;
    private AppLogger   logger;

    /**
     * Set only after a successful UdrStruct response. An empty tankDelivery array gives a
     * zero-length array, not null, so the caller returns it as a valid empty list.
     */
    FuelTankDeliveryInfo[]  deliveries = null;
    /**
     * Holds the final failure for the caller. Inside run it also carries a send failure from the
     * inner catch to the throw below.
     */
    OperationException      error = null;

    public FuelTankDeliveriesTask(ServiceClient conn, AppLogger a_logger) {
        connection = conn;
        logger = a_logger;
    }

    @Override
    public void run() {
        try {
            RequestObject   request = RequestUtils.createRequest(RequestType.FuelTankDeliveries);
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
                    JsonArray items = resp. getData().getObject("Return").getArray("tankDelivery");
                    // Sized from the reply: three elements in tankDelivery give indices 0 to 2,
                    // each filled by the loop.
                    deliveries = new FuelTankDeliveryInfo[ items.size() ];
                    for ( int i=0;i<items.size();i++ ) deliveries[ i ] = new FuelTankDeliveryItem((JsonObject)items.get(i));
                } else {
                    RequestUtils.handleError(resp.getData());
                }
            }
            else {
                // If send returned null without throwing, error is still null here, so a
                // no-response error is raised instead.
                if ( resp == null ) throw error != null ? error : new OperationException(ErrorLog.NO_RESPONSE_MESSAGE);
                else throw new OperationException("Wewnętrzny błąd komunikacji żądano ReceiveDataType.UdrStruct otrzymano ReceiveDataType.UdrIterator");
            }
        } catch ( OperationException e ) {
            // Only a message exactly equal to the no-response text is logged without the exception
            // attached. Every other failure is logged with its stack.
            if ( e.getMessage().compareTo(ErrorLog.NO_RESPONSE_MESSAGE) == 0 ) {
                ErrorLog.log(logger, Level.SEVERE,ErrorLog.NO_RESPONSE_MESSAGE);
            } else {
                ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            }
            error = e;
        } catch ( Exception e ) {
            ErrorLog.log(logger, Level.SEVERE,"Błąd przy pobieraniu informacji z serwera",e);
            error = new OperationException("Błąd przy pobieraniu informacji z serwera", e);
        }
    }
}
