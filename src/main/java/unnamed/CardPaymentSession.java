package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentService;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Obsługa terminala wiadomości (drugiego terminala płatniczego): połączenie z nim, stan terminala
 * przechowywany w ustawieniach między sesjami i ustawienia wspólne dla wszystkich jego transakcji.
 */
public class CardPaymentSession implements ICardPaymentService {

    final AppLogger logger;
    final MessageTerminalConnection connection;
    /** Tu stan terminala czeka na następną sesję. */
    final Settings config;
    /** Najwyższa kwota wypłaty gotówki (cashback); zero wyłącza wypłatę. */
    final Decimal maxCashback;
    /** Czy po wyniku operacji czekać dłużej na dalsze komunikaty terminala. */
    final SettingValue extendedWait;
    byte[] terminalState;

    public CardPaymentSession(ISerialPort serialPort, Settings settings, AppLogger logger) {
        this.logger = logger;
        this.config = settings;
        this.maxCashback = Decimals.parse(settings.get("messageTerminal.cashbackMax", "0"));
        this.extendedWait = new SettingValue(settings, "messageTerminal.extendedWait", "false");
        this.terminalState = NumberUtils.toBytes(settings.get(CardPaymentUtils.TERMINAL_STATE_KEY, ""));
        this.connection = new MessageTerminalConnection(serialPort, settings, logger);
        connection.updateTerminalState(terminalState);
    }

    @Override
    public ICardPaymentTransaction createTransaction(ICardPaymentVisualEditorListener listener) {
        return new CardPaymentTransactionRunner(listener, this);
    }

    /** Ostatnią transakcję podaje terminal ze swojego dziennika, więc trzeba się z nim połączyć. */
    boolean isLastTransactionAvailable() {
        return connection.isConnected();
    }
}
