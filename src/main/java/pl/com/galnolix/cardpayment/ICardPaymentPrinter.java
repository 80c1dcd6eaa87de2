package pl.com.galnolix.cardpayment;

import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TEFTDailyReportPrintableData;

/**
 * Drukarka potwierdzeń płatności kartą. Dostarcza ją program kasowy.
 */
public interface ICardPaymentPrinter {

    /** Gdzie trafia potwierdzenie: od razu na drukarkę czy do pojemnika wydruków paragonu. */
    enum PRINT_MODE {
        PRINTER, CONTAINER
    }

    /** Rodzaj potwierdzenia. */
    enum PRINT_TYPE {
        PIN, SIGNATURE, NON_APPROVAL, DECLINE
    }

    enum REPORT_MODE {
        UNKNOWN
    }

    /** Dane potwierdzenia do wydruku. */
    interface IEFTPrintableData {
    }

    /**
     * Zwalnia drukarkę przed wydrukiem potwierdzenia; gdy printReceipt, najpierw drukuje paragon
     * z opisem transactionDetails.
     */
    void freePrinter(boolean cut, boolean printReceipt, String transactionDetails) throws ECardPaymentPrinterException;

    void print(PRINT_TYPE type, IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException;

    void printReport(TEFTDailyReportPrintableData data, REPORT_MODE mode) throws ECardPaymentPrinterException;
}
