/*
 * Pre-fills a RequestTask with a SetMode request whose mode is the enum constant's name, such as
 * "AUTOMATIC"; the inherited run() sends it.
 */
package unnamed;

/**
 * Ustawia tryb pracy stacji w sterowniku.
 */
class SetModeTask extends RequestTask {

    SetModeTask(ServiceMode mode, ServiceClient connection, AppLogger logger) {
        super(RequestType.SetMode, connection, logger);
        RequestObject request = new RequestObject();
        request.put("mode", mode.name());
        params = request;
    }
}
