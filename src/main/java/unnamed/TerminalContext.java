/*
 * Reads the card terminal settings once, at construction, into final fields shared by every
 * transaction it creates. createTransaction passes this context to each new
 * TerminalPaymentTransaction. Print mode and printing of declined receipts come from the POS
 * settings, and all other values come from the module Settings, each with a default used when its
 * key is absent. Later changes to Settings do not reach a context that already exists.
 */
package unnamed;

import java.io.File;

import pl.com.galnolix.cardpayment.ICardPaymentPrintContainer;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Obsługa terminala pakietowego: ustawienia wspólne dla wszystkich jego transakcji.
 */
class TerminalContext implements ICardPaymentService {

    final ISerialPort terminalConnection;
    final AppLogger logger;
    final AppLogger reportLogger;
    final ICardPaymentPrinter printer;
    final ICardPaymentPrintContainer printContainer;
    final ICardPaymentPrinter.PRINT_MODE printMode;
    /** Czy drukować potwierdzenie odmowy. */
    final boolean printDeclined;
    final String applicationName;
    final String applicationVersion;
    /** Najwyższa kwota wypłaty gotówki (cashback); zero wyłącza wypłatę. */
    final Decimal maxCashback;
    /** Nagłówek raportu zamknięcia dnia. */
    final String reportHeader;
    final File reportDirectory;
    final int receiveTimeout;
    final int sendTimeout;
    final int connectTimeout;
    final int retryCount;
    final boolean packetLogging;
    /** Czy ramki są potwierdzane znakami ACK/NAK. */
    final boolean acknowledge;

    TerminalContext(ISerialPort serialPort, Settings settings, ICardPaymentPrinter printer,
                    ICardPaymentPrintContainer container, AppLogger errorLogger, AppLogger debugLogger,
                    boolean trainMode, String trainingMerchantCode, PosSettings posSettings, String posVersion,
                    String postMark) {
        this.terminalConnection = serialPort;
        // The error logger becomes the general logger, and the debug logger becomes the report
        // logger.
        this.logger = errorLogger;
        this.reportLogger = debugLogger;
        this.printer = printer;
        this.printContainer = container;
        // valueOf throws IllegalArgumentException for a name that is not a PRINT_MODE constant, so
        // a bad setting stops construction.
        this.printMode = ICardPaymentPrinter.PRINT_MODE.valueOf(posSettings.get("cardTerminal.printMode", "PRINTER"));
        this.printDeclined = Boolean.parseBoolean(posSettings.get("cardTerminal.printDeclined", "true"));
        this.applicationName = settings.get("cardTerminal.applicationName", "POS");
        // The default is the POS version passed in, not a fixed text.
        this.applicationVersion = settings.get("cardTerminal.applicationVersion", posVersion);
        // The default "0" gives a zero maximum, so no cashback is offered.
        this.maxCashback = Decimals.parse(settings.get("cardTerminal.cashbackMax", "0"));
        this.reportHeader = settings.get("cardTerminal.reportHeader", "");
        // A relative path, which java.io.File resolves against the process's working directory
        // when it is used.
        this.reportDirectory = new File(settings.get("cardTerminal.reportDirectory", "raporty"));
        this.receiveTimeout = settings.getInt("cardTerminal.receiveTimeout", 60000);
        this.sendTimeout = settings.getInt("cardTerminal.sendTimeout", 2000);
        this.connectTimeout = settings.getInt("cardTerminal.connectTimeout", 5000);
        this.retryCount = settings.getInt("cardTerminal.retryCount", 3);
        this.packetLogging = Boolean.parseBoolean(settings.get("cardTerminal.packetLogging", "false"));
        this.acknowledge = Boolean.parseBoolean(settings.get("cardTerminal.acknowledge", "true"));
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener) {
        return new TerminalPaymentTransaction(listener, this);
    }

    /** Terminal pakietowy zawsze podaje swoją ostatnią transakcję (operacja 0x71). */
    boolean isLastTransactionAvailable() {
        return true;
    }
}
