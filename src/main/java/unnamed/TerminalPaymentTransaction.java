/*
 * Runs one card-terminal operation for a payment form: a sale, refund or reversal, a day-close
 * report, or a reprint of the last transaction. executePayment logs the request and hands the
 * editor's values to processTransaction. It then turns a normal return or an ECardPaymentException
 * into the editor's accepted or declined state and into locking, messaging or closing the form.
 * processTransaction opens a PacketChannel, sends one start packet built from tags and loops over
 * terminal packets, showing progress, collecting receipt data and branching on the final result
 * code. Report and last-transaction requests branch to their own receive loops on the same
 * channel, and a cashier dialog packet hands off to runCashierDialog, which polls the channel
 * while a second thread gathers the cashier's answer.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.REPORT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TEFTDailyReportPrintableData;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.TTag;

import unnamed.PacketChannel.Packet;

/**
 * Keeps no connection between calls: each processTransaction call builds and closes its own
 * PacketChannel. listener and context are fixed at construction, and cashback and dialogDone are
 * the only fields written during a run.
 */
class TerminalPaymentTransaction implements ICardPaymentTransaction {

    /**
     * Joined with the application name and version from the context into the application text tag
     * sent in the sale, refund and reversal start packet.
     */
    public final String vendorName = "Example Vendor Ltd.";

    /**
     * Form callbacks used for status text, locking, yes/no questions to the cashier and closing
     * the form; the payment, report and dialog paths all report through it.
     */
    private final ICardPaymentVisualEditorListener listener;
    /**
     * Shared settings and services: terminal connection, timeouts, retry count, packet logging,
     * loggers, printer and print options, cashback limit, and the report header and directory.
     */
    private final TerminalContext context;

    /**
     * Cashback chosen by TCardPaymentTools.processCashback during processTransaction. Null means
     * none, which selects the plain sale type codes and leaves out the cashback tag; a non-null
     * value is copied to the editor after success.
     */
    private Decimal cashback = null;

    /**
     * Only stores its arguments; no terminal traffic happens until executePayment runs.
     */
    TerminalPaymentTransaction(ICardPaymentVisualEditorListener listener, TerminalContext context) {
        this.listener = listener;
        this.context = context;
    }

    // ICardPaymentTransaction overrides
    @Override
    public void executePayment(ICardPaymentEditor editor) {

        // blokada edytowania formularza
        listener.lockEditor();
        // Status shown while the whole exchange runs; processTransaction and its helpers overwrite
        // it with progress text as packets arrive.
        listener.setMessage("Komunikacja z terminalem...");

        // Only ECardPaymentException is caught. processTransaction wraps every other Throwable
        // into one, so any failure coming out of it lands in the decline branch below, which
        // leaves the form unlocked.
        try {

            // Day report and last-transaction requests carry no amount, so only the payment
            // directions log it, formatted with two decimals; for example, 12.5 is logged as
            // 12.50zł.
            if (editor.getDirection() == CP_Direction.CPD_DayReport) {
                context.logger.log(Level.FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia");
            } else if (editor.getDirection() == CP_Direction.CPD_LastTransaction) {
                context.logger.log(Level.FINE, "-> Rozpoczęcie raportu ostatniej transakcji");
            } else {
                if (editor.getDirection() == CP_Direction.CPD_Reversal) {
                    context.logger.log(Level.FINE, String.format("-> Rozpoczęcie transakcji unieważnienia na kwotę %sz\u0142", editor.getAmount().format("0.00")));
                } else if (editor.getDirection() == CP_Direction.CPD_Refund) {
                    context.logger.log(Level.FINE, String.format("-> Rozpoczęcie transakcji zwrotu na kwotę %sz\u0142", editor.getAmount().format("0.00")));
                } else {
                    context.logger.log(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142", editor.getAmount().format("0.00")));
                }
            }

            listener.getMSRTrack2("");

            // One builder per call collects receipt lines from the terminal's data packets;
            // processTransaction and its helpers fill it and print from it.
            ReceiptBuilder receiptBuilder = new ReceiptBuilder(
                    editor
            );

            // Returns normally after a day report, a last-transaction fetch, an approved payment,
            // or a direction other than sale, refund and reversal. Every decline and communication
            // failure comes back as ECardPaymentException.
            processTransaction(
                    editor.getAmount(),
                    editor.getPOSNumber(),
                    editor.getDirection(),
                    editor.getPOSTransactionNumber(),
                    editor.getCashierNumber(),
                    receiptBuilder,
                    editor
            );

            // Only the log wording differs here; the same two report directions decide again below
            // whether the form stays open.
            if (editor.getDirection() == CP_Direction.CPD_DayReport || editor.getDirection() == CP_Direction.CPD_LastTransaction) {
                context.logger.log(Level.FINE, "<- Zakończono operację");
            } else {
                context.logger.log(Level.FINE, "<- Zakończono transakcję");
            }

            // zakładamy pomyślne zakończenie płatności
            editor.setAcceptance(true); // transakcja przebiegła pomyślnie
            editor.setSessionFinished(true); // sesja pomyślnie zakończona
            editor.setDeclinedMessage(""); // nie została podana żadna przyczyna nieudanej transakcji

            // Copies the cashback chosen inside processTransaction so the form shows the amount
            // that was actually sent to the terminal.
            if (this.cashback != null) {
                editor.setAmountCashback(this.cashback);
            }

            // Report directions leave the form open and unlocked for the cashier. A payment shows
            // the accepted text for 1.5 s, then closes the form.
            if (editor.getDirection() == CP_Direction.CPD_DayReport || editor.getDirection() == CP_Direction.CPD_LastTransaction) {
                listener.unlockEditor();
            } else {
                listener.setMessage("Transakcja zaakceptowana.");
                Utils.sleep(1500);
                listener.closeEditor();
            }
        } catch (ECardPaymentException e) {

            // The exception text is logged, stored as the decline reason and shown to the cashier,
            // so the Polish texts thrown in processTransaction are exactly what the cashier reads.
            context.logger.log(Level.WARNING, "<- " + e.getMessage());

            // transakcja nie powiodła się
            editor.setAcceptance(false); // transakcja nie powiodła się
            editor.setSessionFinished(true); // ale sesja poprawnie zakończona
            editor.setDeclinedMessage(e.getMessage()); // przekazuje opis przyczyny błędu
            editor.setAccountNumber(""); // nie zapisuj żadnego numeru karty

            listener.setMessage(e.getMessage()); // powiadom kasjera o błędzie
            listener.unlockEditor(); // odblokuj edycję formularza płatności dla kasjera
        }
    }

    /**
     * Runs one exchange on a new channel and signals the outcome only by returning or throwing. It
     * returns after the report paths or an approved payment, and throws ECardPaymentException
     * carrying the decline text for each refused or failed payment.
     */
    private void processTransaction(Decimal amount, int pos, CP_Direction direction,
                                    int posTransactionNumber, int cashierNumber,
                                    ReceiptBuilder receiptBuilder, ICardPaymentEditor editor)
            throws ECardPaymentException
    {
        // Every channel setting comes from the context. The channel lives only for this call and
        // is closed in the finally block, including after the early report returns.
        PacketChannel pkch = new PacketChannel(
                context.terminalConnection,
                context.logger,
                context.receiveTimeout,
                context.sendTimeout,
                context.connectTimeout,
                context.retryCount,
                context.packetLogging,
                context.acknowledge
        );
        // Opening happens inside the try, so the finally block still closes the channel when
        // opening fails.
        try {

            // inicjacja
            pkch.open();

            // Report and last-transaction requests reuse the opened channel and skip the payment
            // packet entirely, so no cashback prompt or GUID is produced for them.
            if (direction == CP_Direction.CPD_DayReport) {
                fetchDailyReport(pkch);
                return;
            }

            if (direction == CP_Direction.CPD_LastTransaction) {
                fetchLastTransaction(pkch, receiptBuilder);
                return;
            }

            boolean signatureRequired = false;

            // Second parse of the last additional-data packet, kept so declined receipts can
            // include its fields. It stays null if the terminal sends a result before any such
            // packet.
            Packet endTransPacket = null;
            // Fresh identifier sent in the start packet. After a reconnect, the last-transaction
            // answer must carry this same value before the result counts as this payment's.
            UUID guid = UUID.randomUUID();
            // GUID reported back by the terminal, taken from a report-data packet or from the
            // final result packet during verification.
            UUID resultGuid = null;
            // ustawiane po zleceniu weryfikacji ostatniej transakcji
            boolean verifyLast = false;

            // Asks for cashback through the listener and editor, limited by context.maxCashback.
            // This runs before the type code is chosen because a non-null result changes the sale
            // code.
            this.cashback = TCardPaymentTools.processCashback(listener, editor, context.maxCashback);

            byte[] sendBuffer;

            // These tags form the packet body in the order they are passed to buildPacket below.
            TTag tagTransactionType, tagAmount, tagTransactionNumber, tagCashback, tagApplication, tagReversalNumber, tagGuid;
            // Replaces the connection text before the cashback prompt result is turned into
            // packets.
            listener.setMessage("Przetwarzanie...");

            // Rodzaj transakcji
            if (direction == CP_Direction.CPD_Sale) {
                // The sale code depends on two flags. For example, a card sale without cashback
                // sends (0, 1), and a BLIK sale with cashback sends (0, 16). Refund and reversal
                // codes ignore both cashback and BLIK.
                if (cashback == null) {
                    if (editor.isBlik()) tagTransactionType = TTag.createDF01((byte) 0, (byte) 9);
                    else tagTransactionType = TTag.createDF01((byte) 0, (byte) 1);
                } else {
                    if (editor.isBlik()) tagTransactionType = TTag.createDF01((byte) 0, (byte) 16);
                    else tagTransactionType = TTag.createDF01((byte) 0, (byte) 8);
                }
            } else if (direction == CP_Direction.CPD_Refund) {
                tagTransactionType = TTag.createDF01((byte) 0, (byte) 3);
            } else if (direction == CP_Direction.CPD_Reversal) {
                // Any direction other than sale, refund and reversal returns on the next line
                // without sending anything, and executePayment then treats the call as finished
                // normally.
                tagTransactionType = TTag.createDF01((byte) 0, (byte) 2);
            } else return;

            // Amount and cashback use the same four-byte BCD length and flag; the POS transaction
            // number is a two-byte BCD field built from an int.
            tagAmount = TTag.createBCDValue((byte) 0xDF, (byte) 0x02, amount, 4, true);
            tagTransactionNumber = TTag.createBCDIValue((byte) 0xDF, (byte) 0x0B, posTransactionNumber, 2);

            // The application text is the vendor name, application name and version joined by
            // TransactionReceipts.joinFields, encoded as UTF-8.
            tagApplication = TTag.createStringANS(
                    (byte) 0xDF,
                    (byte) 0x11,
                    TransactionReceipts.joinFields(vendorName, context.applicationName, context.applicationVersion),
                    Encoding.UTF8
            );
            // The GUID travels as text made by uuidToField; the later verification compares UUID
            // values returned by extractUuid against this one.
            tagGuid = TTag.createStringANS(
                    (byte) 0xDF,
                    (byte) 0xA1,
                    TransactionReceipts.uuidToField(guid),
                    Encoding.UTF8
            );

            // Reversal is checked before cashback, so a reversal packet never carries a cashback
            // tag. Instead it carries the six-byte BCD number of the transaction being reversed,
            // placed before the POS transaction number.
            if (direction == CP_Direction.CPD_Reversal) {
                // The number of the transaction to reverse is obtained through
                // requestTransactionNumber with the listener and editor, before anything is sent
                // to the terminal.
                int transactionToReversal = TransactionReceipts.requestTransactionNumber(listener, editor);
                tagReversalNumber = TTag.createBCDIValue(
                        (byte) 0xDF,
                        (byte) 0x03,
                        transactionToReversal,
                        6
                );
                sendBuffer = pkch.buildPacket(
                        MessageDirection.UP0_toTerminal,
                        ModuleId.tt_01CardPayment,
                        OperationCode.op_01StartApplication,
                        "",
                        tagTransactionType,
                        tagAmount,
                        tagReversalNumber,
                        tagTransactionNumber,
                        tagApplication,
                        tagGuid
                );
            } else if (cashback != null) {
                // The cashback tag sits between the transaction number and the application tag.
                tagCashback = TTag.createBCDValue((byte) 0xDF, (byte) 0x0C, cashback, 4, true);
                sendBuffer = pkch.buildPacket(
                        MessageDirection.UP0_toTerminal,
                        ModuleId.tt_01CardPayment,
                        OperationCode.op_01StartApplication,
                        "",
                        tagTransactionType,
                        tagAmount,
                        tagTransactionNumber,
                        tagCashback,
                        tagApplication,
                        tagGuid
                );
            } else {
                // Plain sale or refund: five tags, with no cashback and no reversal number.
                sendBuffer = pkch.buildPacket(
                        MessageDirection.UP0_toTerminal,
                        ModuleId.tt_01CardPayment,
                        OperationCode.op_01StartApplication,
                        "",
                        tagTransactionType,
                        tagAmount,
                        tagTransactionNumber,
                        tagApplication,
                        tagGuid
                );
            }

            // operacja do terminala

            pkch.send(sendBuffer);

            // Ends only when a result packet returns or throws, or when an exception escapes;
            // every other packet only updates state or the status text and loops again. The loop
            // has no deadline of its own.
            while (true) {
                byte[] readBuff;
                try {
                    // A receive failure does not end the payment at once, because the terminal may
                    // still hold a finished transaction; the cashier decides whether to verify it.
                    readBuff = pkch.receive();
                } catch (Exception e) {
                    context.logger.log(Level.WARNING, "Wystapił błąd podczas przetwarzania operacji: " + e.getLocalizedMessage());

                    // Answering No rethrows the original error, which the outer catch passes on as
                    // is or wraps into ECardPaymentException.
                    boolean verifyNow = listener.getYesNo("Wystapił błąd podczas przetwarzania operacji. Zweryfikuj stan terminala, poczekaj jeżeli transakcja jeszcze trwa na terminalu.\nCzy wykonać weryfikacje ostatniej transakcji teraz?", null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER);
                    listener.setMessage("Przetwarzanie...");
                    if (verifyNow == false) {
                        context.logger.log(Level.WARNING, "Zlecenie weryfikacji ostatniej transakcji odrzucone");
                        throw e;
                    }
                    // From here on, the code tries a quick read first and only reconnects if that
                    // read also fails.
                    context.logger.log(Level.WARNING, "Zlecenie weryfikacji ostatniej transakcji");

                    try {
                        // A short 500 ms read catches a packet that was already on its way; if one
                        // arrives, it is handled below like any other packet.
                        readBuff = pkch.receiveWithTimeout(500);
                    } catch (Exception e1) {
                        try {
                            // ponowne połączenie z terminalem i zapytanie o ostatnią transakcję
                            pkch.close();
                            pkch.open();
                            tagTransactionType = TTag.createDF01((byte) 0, (byte) 115);
                            sendBuffer = pkch.buildPacket(MessageDirection.UP0_toTerminal, ModuleId.tt_01CardPayment, OperationCode.op_01StartApplication, "", tagTransactionType);

                            pkch.send(sendBuffer);
                            verifyLast = true;
                            continue;
                        } catch (Exception e3) {
                            // A failed reconnect goes back to the receive at the top of the loop;
                            // another failure there asks the cashier again.
                            continue;
                        }
                    }
                }
                // Packets for other directions or modules are parsed here but then ignored by the
                // check below.
                Packet pkt = pkch.new Packet(readBuff);

                if (pkt.direction == MessageDirection.UP1_toPC && pkt.module == ModuleId.tt_01CardPayment) {
                    switch (pkt.operation) {
                        case op_52Progress: {
                            // An unparsable body becomes 9999, which falls to the default branch
                            // and sets an empty message, clearing the status line. Codes 10 to 19
                            // report connection attempts; for example, 12 shows attempt 2.
                            int progressInfo = Utils.parseIntOrDefault(pkt.body, 9999);
                            String message = "";
                            switch (progressInfo) {
                                case 0x00:
                                    message = "Inicjacja terminala.";
                                    break;
                                case 0x01:
                                    message = "Oczekiwanie na odczyt karty.";
                                    break;
                                case 0x02:
                                    message = "Weryfikacja PIN, podpisu, dowodu, itp...";
                                    break;
                                case 0x03:
                                    message = "Trwa drukowanie.";
                                    break;
                                case 0x04:
                                    message = "Głosowa autoryzacja transakcji.";
                                    break;
                                case 0x05:
                                    message = "Oczekiwanie na usunięcie karty procesorowej z czytnika.";
                                    break;
                                case 0x06:
                                    message = "Oczekiwanie na wprowadzenie dodatkowych danych przez klienta.";
                                    break;
                                case 0x09:
                                    message = "Ostateczne zakończenie przetwarzania transakcji.";
                                    break;
                                case 0x1F:
                                    message = "Wprowadzanie kodu BLIK.";
                                    break;
                                default:
                                    if ((progressInfo >= 10) && (progressInfo <= 19))
                                        message = "Łączenie... (" + (progressInfo - 10) + " próba).";
                                    break;
                            }
                            listener.setMessage(message);
                            break;
                        }
                        case op_53BatchInfo:
                            // rozpoczęto zapis danych transakcji do bazy
                            listener.setMessage("Zapisu rekordu do bazy danych transakcji aplikacji płatniczej.");
                            break;
                        case op_54AdditionalData: {
                            // Scans every tag. A non-zero BCD value in DFFC marks that the
                            // approved receipt needs a signature; a tag whose value fails to
                            // decode is skipped.
                            for (TTag pktTag : pkt.tags) {
                                switch (pktTag.getField()) {
                                    case 0xDFFC: {
                                        try {
                                            if (pktTag.getValueAsBCDI() != 0)
                                                signatureRequired = true;
                                        } catch (Exception ex) {
                                            // continue loop
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }

                            // przetwarzanie koralików dodatkowych komunikatu
                            receiptBuilder.appendTransactionData(pkt, false, cashback);
                            // A second Packet parsed from the same bytes is kept for declined
                            // receipts; a later additional-data packet replaces it.
                            endTransPacket = pkch.new Packet(readBuff);
                            break;
                        }
                        case op_56RaportData:
                            // W polach TAG'ów dostanę GUID
                            resultGuid = TransactionReceipts.extractUuid(pkt);
                            break;
                        case op_70CashierDialog:
                            // Blocks this loop until the dialog ends. On each of its normal exits
                            // the channel's receive timeout is restored before control returns
                            // here.
                            runCashierDialog(pkch, pkt);
                            break;
                        case op_51EndTransaction: {

                            // Applies only after a reconnect. A GUID in the result packet
                            // overrides one seen earlier. No GUID at all, or a different one,
                            // throws at once without printing any receipt.
                            if (verifyLast) {
                                if (TransactionReceipts.extractUuid(pkt) != null) {
                                    resultGuid = TransactionReceipts.extractUuid(pkt);
                                }

                                if (resultGuid == null) {
                                    throw new ECardPaymentException("Wystąpił błąd podczas transakcji. Brak możliwości zweryfikowania wyniku ostatniej transakcji (brak GUID).");
                                } else if (resultGuid.compareTo(guid) != 0) {
                                    throw new ECardPaymentException("Wystąpił błąd podczas transakcji. Wynik ostatniej transakcji zwraca inne GUID. Transakcja niepotwierdzona na terminalu.");
                                }
                            }

                            // The result code is the body read as an integer. A missing or bad
                            // body gives 9999 and ends in the default branch, producing "Kod
                            // błędu: 9999".
                            int operationResult = Utils.parseIntOrDefault(pkt.body, 9999);
                            String failedTransactionPrompt;
                            // Every case returns or throws, so control never falls out of this
                            // block into the outer default of the operation switch.
                            switch (operationResult) {
                                case 0:
                                    // Card and authorisation fields go into the editor before
                                    // printing, so they are already set even when the signature is
                                    // then refused.
                                    TransactionReceipts.applyTransactionFields(editor, pkt);
                                    // A false result is handled as a signature mismatch: a
                                    // declined receipt is printed, then the exception is thrown.
                                    boolean accepted = TransactionReceipts.printApprovedReceipt(
                                            listener,
                                            context.logger,
                                            context.printer,
                                            context.printContainer,
                                            context.printMode,
                                            pkt,
                                            pkch,
                                            amount,
                                            receiptBuilder,
                                            signatureRequired,
                                            editor,
                                            cashback
                                    );

                                    if (accepted) return; // success

                                    // niezgodność podpisu
                                    String message = "Transakcja odrzucona. Niezgodność podpisu.";
                                    TransactionReceipts.printDeclinedReceipt(
                                            listener,
                                            context.reportLogger,
                                            context.logger,
                                            context.printer,
                                            context.printContainer,
                                            context.printDeclined,
                                            context.printMode,
                                            pkt,
                                            endTransPacket,
                                            receiptBuilder,
                                            message
                                    );
                                    throw new ECardPaymentException(message);

                                // BŁĘDNA TRANZAKCJA
                                case 1:
                                    failedTransactionPrompt = "Transakcja odrzucona. Przez centrum autoryzacyjne.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 2:
                                    failedTransactionPrompt = "Transakcja odrzucona - inna przyczyna";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    // The thrown text adds an example cause after the printed
                                    // prompt, so the receipt and the screen show different
                                    // wording.
                                    throw new ECardPaymentException(failedTransactionPrompt + " (np. użytkownik nie jest zalogowany lub niepoprawny odczyt karty).");

                                case 3:
                                    failedTransactionPrompt = "Transakcja odrzucona prawdopodobnie z powodu braku obsługi sprzedaży z wypłatą gotówki dla danej karty. Spróbuj powtórzyć zapłatę bez wypłaty gotówki.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 4:
                                    failedTransactionPrompt = "Transakcja odrzucona \u2013 dane karty przekazano do innej aplikacji (flota).";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 5:
                                    // The declined receipt is printed before the question, so it
                                    // exists whatever the cashier answers; the line break
                                    // separates the reason from the outcome sentence added below.
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, "Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia.");
                                    failedTransactionPrompt = "Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia." + "\n";

                                    // Wykonywanie raportu zamknięcia dnia

                                    boolean fetchReport = listener.getYesNo("Nie pobrano raportu zamknięcia dnia. Czy pobrać raport teraz?", null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER);

                                    if (fetchReport) {

                                        // wykonaj raport dzienny i przerwij wykonywanie operacji

                                        fetchDailyReport(pkch);
                                        // fetchDailyReport runs on the same open channel. Even
                                        // when it succeeds, the payment still fails and has to be
                                        // started again; a report failure throws its own text
                                        // instead of this one.
                                        failedTransactionPrompt += "Raport został pobrany, można powtórzyć płatność.";
                                        throw new ECardPaymentException(failedTransactionPrompt);
                                    } else {

                                        // raport nie został pobrany - operacja przerwana

                                        failedTransactionPrompt += "Raport nie został pobrany, płatność niemożliwa do czasu pobrania raportu.";
                                        throw new ECardPaymentException(failedTransactionPrompt);
                                    }

                                case 6:
                                    failedTransactionPrompt = "Transakcja odrzucona przez host autoryzacyjny z powodu wpisania niepoprawnego PIN karty.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 7:
                                    failedTransactionPrompt = "Transakcja odrzucona \u2013 użyto karty FleetCor.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 20:
                                    failedTransactionPrompt = "Próba unieważnienia transakcji już unieważnionej.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 30:
                                    failedTransactionPrompt = "Kasjer niezalogowany.";
                                    // Code 30 prints with an empty prompt, unlike the other codes,
                                    // while the cashier still sees the text thrown here.
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, "");
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 80:
                                    failedTransactionPrompt = "Niedozwolone unieważnienie transakcji offline (dla kart VISA, należy wykonać zwrot).";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 81:
                                    failedTransactionPrompt = "Próba unieważnienia transakcji, która jest unieważnieniem.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 82:
                                    failedTransactionPrompt = "Brak unieważnianej transakcji (nieprawidłowy STAN).";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 83:
                                    failedTransactionPrompt = "Niezgodna kwota unieważnienia (inna niż kwota unieważnianej transakcji)";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 94:
                                    failedTransactionPrompt = "Niedozwolony typ transakcji (np. wyłączony w konfiguracji).";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 95:
                                    failedTransactionPrompt = "Brak nr unieważnianej transakcji w komunikacie";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 96:
                                    failedTransactionPrompt = "Nieprawidłowa kwota transakcji.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 97:
                                    failedTransactionPrompt = "Nieprawidłowy typ transakcji.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 98:
                                    failedTransactionPrompt = "Nieprawidłowy format tagów danych komunikatu.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                case 99:
                                    failedTransactionPrompt = "Niepoprawny komunikat z systemu kasowego.";
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);

                                default:
                                    // Unknown codes keep the number in the text, so both the
                                    // cashier and the log show it.
                                    failedTransactionPrompt = "Transakcja przerwana. Kod błędu: " + operationResult;
                                    TransactionReceipts.printDeclinedReceipt(listener, context.reportLogger, context.logger, context.printer, context.printContainer, context.printDeclined, context.printMode, pkt, endTransPacket, receiptBuilder, failedTransactionPrompt);
                                    throw new ECardPaymentException(failedTransactionPrompt);
                            }
                        }
                        default:
                            break;
                    }
                }
            }
        } catch (ECardPaymentException pex) {
            // Payment errors pass through unchanged. Anything else, including runtime errors, is
            // logged with its stack and wrapped so executePayment can catch it.
            throw pex;
        } catch (Throwable tex) {
            context.logger.log(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", tex);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", tex);
        } finally {
            // Closing here covers every exit, including the report returns and the thrown
            // declines.
            pkch.close();
        }
    }

    /**
     * Raport zamknięcia dnia.
     */
    private void fetchDailyReport(PacketChannel pkch) throws ECardPaymentException {

        // Works in three phases on one channel: run the day close, wait for the terminal to go
        // quiet, then download the report records, save them as XML and print them. The last phase
        // repeats as long as the cashier agrees after a failure.
        try {
            listener.setMessage("Wykonanie raportu zamknięcia dnia...");

            // Reused as the stop flag of each phase loop and reset before the next phase.
            boolean finished = false;
            TTag tagTransactionType;
            byte[] sendBuffer;

            // DF01: 72
            tagTransactionType = TTag.createDF01((byte) 0, (byte) 114);
            // The decimal code 114 is hex 72, the value written in the comment above; the request
            // carries only this type tag.
            sendBuffer = pkch.buildPacket(MessageDirection.UP0_toTerminal, ModuleId.tt_01CardPayment, OperationCode.op_01StartApplication, "", tagTransactionType);
            pkch.send(sendBuffer);
            // Has no timeout of its own: the loop keeps receiving through progress packets until
            // the result packet arrives.
            do {
                byte[] readBuff = pkch.receive();
                Packet pkt = pkch.new Packet(readBuff);

                if (pkt.direction == MessageDirection.UP1_toPC && pkt.module == ModuleId.tt_01CardPayment) {
                    String message;
                    int progressInfo;

                    switch (pkt.operation) {
                        case op_52Progress:
                            // Same progress texts as the payment loop, minus codes 6, 9 and 0x1F.
                            // The range 0x0A to 0x13 is 10 to 19, so 0x0C shows attempt 2.
                            progressInfo = Utils.parseIntOrDefault(pkt.body, 9999);
                            message = "";
                            switch (progressInfo) {
                                case 0x00:
                                    message = "Inicjacja terminala.";
                                    break;
                                case 0x01:
                                    message = "Oczekiwanie na odczyt karty.";
                                    break;
                                case 0x02:
                                    message = "Weryfikacja PIN, podpisu, dowodu, itp...";
                                    break;
                                case 0x03:
                                    message = "Trwa drukowanie.";
                                    break;
                                case 0x04:
                                    message = "Głosowa autoryzacja transakcji.";
                                    break;
                                case 0x05:
                                    message = "Oczekiwanie na usunięcie karty procesorowej z czytnika.";
                                    break;
                                default:

                                    if ((progressInfo >= 0x0A) && (progressInfo <= 0x13))
                                        message = "Łączenie... (" + (progressInfo - 0x0A) + " próba).";
                                    break;
                            }
                            listener.setMessage(message);
                            break;

                        case op_51EndTransaction:
                            // Resultat transakcji
                            progressInfo = Utils.parseIntOrDefault(pkt.body, 9999);
                            // Results 0, 5 and 0x63 (99) all count as a finished close and move on
                            // to the report; any other code throws and skips the download. Code 99
                            // is a decline in processTransaction but a finish here.
                            switch (progressInfo) {
                                case 0x00: // Prawidłowo wykonany rozpoczęty krok komunikacji.
                                case 0x05:
                                case 0x63: // Niepoprawny komunikat z systemu kasowego.
                                    message = "Wykonanie raportu zamknięcia dnia zakończone";
                                    listener.setMessage(message);
                                    finished = true;
                                    break;
                                default:
                                    // Raport nie został wykonany
                                    message = "Wykonanie raportu zamknięcia dnia zakończone niepowodzeniem - kod błędu (" + progressInfo + ").";
                                    throw new ECardPaymentException(message);
                            }
                            break;

                        default:
                            break;
                    }
                }

            } while (!finished);
            listener.setMessage("Weryfikacja stanu terminala...");
            finished = false;
            // Drains whatever the terminal still sends, reading with a 2.5 s timeout. The first
            // failed read of any kind ends this phase, and only management-module progress is
            // shown.
            do {
                try {

                    byte[] readBuff = pkch.receiveWithTimeout(2500);

                    Packet pkt = pkch.new Packet(readBuff);

                    if (pkt.direction == MessageDirection.UP1_toPC && pkt.module == ModuleId.tt_00TerminalManagementModule) {
                        context.logger.log(Level.WARNING, "Terminal przysyła pakiet z modułu zarządzania");

                        String progress;
                        int progressInfo;
                        switch (pkt.operation) {
                            case op_52Progress:
                                progressInfo = Utils.parseIntOrDefault(pkt.body, 9999);
                                switch (progressInfo) {
                                    case 0x00:
                                        progress = "Analiza pakietu, wybór aplikacji do uruchomienia.";
                                        break;
                                    case 0x01:
                                        progress = "Rozpoczęcie okna “serwisowego”.";
                                        break;
                                    case 0x02:
                                        progress = "Zakończenie okna “serwisowego”.";
                                        break;
                                    default:
                                        progress = "Nieznany kod (" + progressInfo + ").";
                                        break;
                                }
                                listener.setMessage(progress);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    finished = true;
                }
            } while (!finished);

            boolean retry = true;
            finished = false;
            // A blank line, then a header with the current time, mark the start of this report in
            // the report log.
            context.reportLogger.log(Level.INFO, "");
            // nagłówek raportu w logu
            context.reportLogger.log(Level.INFO, String.format("RAPORT ZAMKNIECIA DNIA Z: {%s}", Clock.now().format("dd.MM.yyyy HH:mm:ss")));

            // One report object collects all records of a pass. It is replaced with an empty one
            // before each retry, so records from a failed pass are not kept.
            TCardPaymentDailyReportData dailyReport = new TCardPaymentDailyReportData(context.reportHeader);

            do {
                // Reset on every pass, together with reportsCount; if no headline packet arrives,
                // zero records are expected.
                int expectedRecords = 0;
                // Cleared first so that only the count check below, or a Yes from the cashier,
                // sets it. The catch uses it to choose the question text.
                retry = false;
                try {
                    // odczyt ewentualnych zaległych danych z terminala
                    try {
                        // Discards at most one stale packet within 500 ms; a timeout here is
                        // normal and is ignored.
                        pkch.receiveWithTimeout(500);
                    } catch (Exception e) {

                    }

                    listener.setMessage("Pobieranie raportu zamknięcia dnia...");
                    // DF01: 70
                    TTag tagFetchTypeDescriptor = TTag.createDF01((byte) 0, (byte) 112);
                    // Requests the report with type 112 and a two-byte DF0B value given as raw
                    // bytes, built with createStringB rather than the BCD builder used for the
                    // payment number.
                    TTag tagReportNumber = TTag.createStringB((byte) 0xDF, (byte) 0x0B, new byte[]{0x00, 0x08});
                    sendBuffer = pkch.buildPacket(MessageDirection.UP0_toTerminal, ModuleId.tt_01CardPayment, OperationCode.op_01StartApplication, "", tagFetchTypeDescriptor, tagReportNumber);
                    pkch.send(sendBuffer);
                    int reportsCount = 0;

                    do {
                        byte[] readBuff = pkch.receive();
                        Packet pkt = pkch.new Packet(readBuff);

                        if (pkt.direction == MessageDirection.UP1_toPC && pkt.module == ModuleId.tt_01CardPayment) {
                            int progressInfo;
                            switch (pkt.operation) {
                                case op_56RaportData:
                                    // Transakcja z raportu
                                    reportsCount++;
                                    // The status shows the record number from the body, or 0 if it
                                    // is unparsable. Each record is handed to
                                    // printTransactionReport together with the report logger and
                                    // dailyReport.
                                    listener.setMessage("Pobieranie transakcji raportu [" + Utils.parseNumberOrDefault(pkt.body, 0) + "] ...");
                                    TransactionReceipts.printTransactionReport(context.reportLogger, pkt, dailyReport);
                                    break;

                                case op_51EndTransaction: {
                                    // Stopka raportu

                                    if (expectedRecords != reportsCount) {
                                        // The expected count comes from the headline packet. For
                                        // example, a headline of 12 with only 11 records received
                                        // throws here and offers a re-read.
                                        retry = true;
                                        throw new ECardPaymentException("Wydruk raportu odrzucony. Nie zgadza się liczba odebranych rekodów raportu!");
                                    }

                                    listener.setMessage("Kończenie raportu...");
                                    // A non-zero footer code only shows a failure message. The
                                    // method then returns normally, so a day-report request still
                                    // ends as accepted in executePayment.
                                    progressInfo = Utils.parseIntOrDefault(pkt.body, 9999);
                                    String message = "";
                                    switch (progressInfo) {
                                        case 0x00: // Prawidłowo wykonany rozpoczęty krok komunikacji.
                                            // Próba zapisu raportu zamknięcia dnia
                                            try {
                                                // A failed XML save is only logged; printing still
                                                // goes ahead.
                                                dailyReport.saveXML(context.reportDirectory);
                                            } catch (Exception ex) {
                                                context.logger.log(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + ex.toString());
                                            }
                                            // Eksport danych do wydruku
                                            printDailyReport(listener, dailyReport.getAsPrintableData());
                                            message = "Pobieranie raportu zamknięcia dnia zakończone.";
                                            break;

                                        default: // Raport się nie powiódł...

                                            message = "Pobieranie raportu zamknięcia dnia zakończone niepowodzeniem - kod błędu (" + progressInfo + ").";
                                            break;
                                    }
                                    listener.setMessage(message);
                                    finished = true;
                                    break;
                                }

                                case op_55RaportHeadline:
                                    // The body gives the number of records to expect; the headline
                                    // packet is also passed to printBalanceReport.
                                    expectedRecords = Utils.parseNumberOrDefault(pkt.body, 0); // Naglówek raportu
                                    TransactionReceipts.printBalanceReport(context.reportLogger, pkt, dailyReport);
                                    break;

                                default:
                                    break;
                            }
                        }

                    } while (!finished);
                } catch (Exception ex) {
                    String errorMessage = "Wystąpił problem podczas pobierania raportu zamknięcia. Możliwe ze trwa aktualizacja, zweryfikuj i ponów operację po zakończeniu na terminalu. Czy wykonać ponowny odczyt teraz?";

                    context.logger.log(Level.SEVERE, "Wystąpił błąd podczas pobierania raportu zamknięcia dnia: " + ex.getLocalizedMessage());

                    // Here retry is true only when the count check failed; every other error gets
                    // the general question about a possible terminal update.
                    if (retry) {
                        errorMessage = "Nie zgadza się liczba odebranych transakcji raportu. Czy chcesz powtórzyć odczyt raportu?";
                    }
                    retry = listener.getYesNo(errorMessage, null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER);
                    listener.setMessage("Przetwarzanie...");

                    if (!retry) {
                        // Rethrown as caught; the outer catch passes ECardPaymentException on and
                        // wraps anything else.
                        throw ex;// zwracam błąd jeżeli kasjer zdecydował sie nie powtarzać operacji
                    }

                    dailyReport = new TCardPaymentDailyReportData(context.reportHeader);
                }
            } while (retry);

        } catch (ECardPaymentException pex) {
            throw pex;
        } catch (Throwable tex) {
            // Non-payment errors from any phase, including one rethrown after the cashier declines
            // a retry, become a single communication error with the cause attached.
            context.logger.log(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", tex);
            throw new ECardPaymentException("Błąd podczas komunikacji z terminalem.", tex);
        }
    }

    /**
     * Prints through TCardPaymentTools with REPORT_MODE.UNKNOWN. A printer exception is logged and
     * not rethrown, so a printing problem does not fail the report.
     */
    private void printDailyReport(
            ICardPaymentVisualEditorListener listener,
            TEFTDailyReportPrintableData data
    ) {
        try {
            TCardPaymentTools.printDailyReport(listener, context.printer, data, REPORT_MODE.UNKNOWN);
        } catch (ECardPaymentPrinterException ex) {
            context.logger.log(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Ostatnia transakcja.
     */
    private void fetchLastTransaction(PacketChannel pkch, ReceiptBuilder receiptBuilder) throws ECardPaymentException {

        // Sends type 113 and waits for the footer; of the record packets, only the last is kept
        // and printed. Any footer result ends the loop, and a non-zero one is shown but not
        // thrown.
        try {
            listener.setMessage("Pobieranie ostatniej transakcji...");

            boolean finished = false;
            TTag tagTransactionType;
            byte[] sendBuffer;

            Packet dataPacket = null;

            // DF01: 71
            tagTransactionType = TTag.createDF01((byte) 0, (byte) 113);
            // The decimal code 113 is hex 71, as written in the comment above.
            sendBuffer = pkch.buildPacket(MessageDirection.UP0_toTerminal, ModuleId.tt_01CardPayment, OperationCode.op_01StartApplication, "", tagTransactionType);
            pkch.send(sendBuffer);
            do {
                byte[] readBuff = pkch.receive();
                Packet pkt = pkch.new Packet(readBuff);

                if (pkt.direction == MessageDirection.UP1_toPC && pkt.module == ModuleId.tt_01CardPayment) {
                    String message;
                    int progressInfo;
                    switch (pkt.operation) {
                        case op_56RaportData:
                            // Transakcja z raportu
                            listener.setMessage("Pobieranie bazy transakcji z terminala...");
                            // Replaced by each later record packet, so only the last one is
                            // printed.
                            dataPacket = pkt;
                            break;

                        case op_51EndTransaction:
                            // Stopka raportu
                            progressInfo = Utils.parseIntOrDefault(pkt.body, 9999);
                            switch (progressInfo) {
                                case 0: // Prawidłowo wykonany rozpoczęty krok komunikacji.
                                    if (dataPacket != null) {
                                        // Defaults to "0" when the record has no DF50 tag, which
                                        // selects the non-approval printout below.
                                        String responseCode = "0";
                                        for (TTag dataPacketTag : dataPacket.tags) {
                                            switch (dataPacketTag.getField()) {
                                                case 0xDF50: {
                                                    responseCode = dataPacketTag.getValueAsAN();
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                        }
                                        // Przetwarzanie koralików dodatkowych komunikatu
                                        receiptBuilder.appendTransactionData(dataPacket, true, Decimals.ZERO);

                                        context.printer.freePrinter(false, false, "");
                                        listener.setMessage("Trwa wydruk pokwitowania...");
                                        // The response code picks the printout: "1" gives PIN, "5"
                                        // gives signature, and anything else gives non-approval.
                                        if (responseCode.equals("1")) { // Potwierdzenie + PIN
                                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.PIN,
                                                    context.printer,
                                                    receiptBuilder.build(),
                                                    true
                                            );
                                        } else if (responseCode.equals("5")) { // Potwierdzenie z podpisem
                                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE,
                                                    context.printer,
                                                    receiptBuilder.build(),
                                                    true
                                            );
                                        } else { // Potwierdzenie w przypadku odrzucenia
                                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL,
                                                    context.printer,
                                                    receiptBuilder.build(),
                                                    true
                                            );
                                        }
                                    }
                                    // Also reached when no record packet arrived; in that case
                                    // nothing is printed, yet the message reports success.
                                    message = "Pobieranie ostatniej transakcji zakończone.";
                                    finished = true;
                                    break;

                                default: // Ostatnia transakcja się nie powiodła...
                                    message = "Pobieranie ostatniej transakcji zakończone niepowodzeniem - kod błędu (" + progressInfo + ").";
                                    finished = true;
                                    break;
                            }
                            listener.setMessage(message);
                            break;

                        default:
                            break;
                    }
                }
            } while (!finished);
        } catch (ECardPaymentException pex) {
            throw pex;
        } catch (Throwable tex) {
            context.logger.log(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", tex);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", tex);
        }
    }

    /**
     * Set false when a dialog starts. It becomes true when the terminal reports the dialog result
     * or the 60 s deadline passes, but not when the loop ends by sending the thread's response.
     * The object holding it is passed to AbortSignal.
     */
    boolean dialogDone;

    /**
     * Synchronized on this transaction. It starts a dialog thread and polls the same channel,
     * which that thread also receives, until one of three exits: the terminal reports the dialog
     * result, the thread's response is sent to the terminal, or 60 s pass.
     */
    private synchronized void runCashierDialog(PacketChannel pkch, Packet dialogInfoPacket) {

        boolean finished;
        byte[] readBuff;

        // Built with this transaction and passed to the dialog client.
        AbortSignal abortSignal = new AbortSignal(this);
        // wątek obsługujący dialog kasjera
        CurrencyConfirmation dialogClient = new CurrencyConfirmation(
                listener,
                pkch,
                dialogInfoPacket,
                abortSignal
        );
        // Started before the receive timeout is shortened; the thread is not joined here.
        new Thread(dialogClient, "TPePTransactionDialogTread").start();

        dialogDone = false;
        // Start time for the 60 s deadline, checked on each poll timeout.
        Date abortCountdown = Clock.now().toDate();
        // A 100 ms receive timeout turns receive into a poll. Each timeout exception gives a
        // chance to check the dialog thread's answer and the overall deadline.
        pkch.setReceiveTimeout(100);
        finished = false;
        do {
            try {
                readBuff = pkch.receive();
                Packet pkt = pkch.new Packet(readBuff);

                if (pkt.direction == MessageDirection.UP1_toPC && pkt.module == ModuleId.tt_01CardPayment) {
                    switch (pkt.operation) {
                        case op_71CashierDialogResult:
                            // The timeout is restored on every normal exit, so the payment loop
                            // goes back to its usual wait.
                            pkch.restoreReceiveTimeout();
                            dialogDone = true;
                            finished = true;
                            break;
                        default:
                            break;
                    }
                }
            } catch (ECardPaymentException ex) {
                // A response from the thread takes priority over the deadline. A failed send is
                // ignored, and the payment loop then waits for the terminal's next packet.
                if (dialogClient.getResponse() != null) {
                    pkch.restoreReceiveTimeout();
                    try {
                        pkch.send(dialogClient.getResponse());
                    } catch (Exception rex) {
                        // Nie udało się wysłać odpowiedzi do terminala.
                    }
                    finished = true;
                } else if (Clock.now().toDate().getTime() - abortCountdown.getTime() > 60000) {
                    // After 60 s with no answer, the form is locked and the cashier is told to
                    // answer on the terminal; the 2.5 s sleep holds that text before control
                    // returns to the payment loop.
                    pkch.restoreReceiveTimeout();
                    listener.lockEditor();
                    listener.setMessage("Potwierdź odpowiedź na terminalu");
                    Utils.sleep(2500);
                    dialogDone = true;
                    finished = true;
                }
            }

        } while (!finished);

    }

    @Override
    public boolean isLastTransactionAvailable() {
        // The answer comes entirely from the context.
        return context.isLastTransactionAvailable();
    }
}
