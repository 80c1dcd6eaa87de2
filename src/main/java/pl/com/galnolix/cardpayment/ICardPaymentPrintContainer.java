package pl.com.galnolix.cardpayment;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.PRINT_TYPE;

/**
 * Pojemnik potwierdzeń drukowanych później razem z paragonem. Dostarcza go program kasowy.
 */
public interface ICardPaymentPrintContainer {

    void add(PRINT_TYPE type, IEFTPrintableData data);
}
