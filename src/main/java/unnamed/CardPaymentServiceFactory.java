/*
 * Creates the card payment service by passing every argument, unchanged and in the same order, to
 * a new TerminalContext, which is returned as an ICardPaymentService.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.serialport.ISerialPort;

public class CardPaymentServiceFactory {

    /**
     * Nothing is checked or copied here, so any null handling for these arguments belongs to the
     * TerminalContext constructor.
     */
    public static ICardPaymentService create(
            ISerialPort serialPort,
            Settings settings,
            ICardPaymentPrinter printer,
            ICardPaymentPrintContainer container,
            AppLogger errorLogger,
            AppLogger debugLogger,
            boolean trainMode,
            String trainingMerchantCode,
            PosSettings posSettings,
            String posVersion,
            String postMark) {

        return new TerminalContext(serialPort, settings, printer, container, errorLogger, debugLogger, trainMode,
                trainingMerchantCode, posSettings, posVersion, postMark);
    }
}
