/*
 * Runs one card terminal operation for a POS editor and turns the outcome into editor fields and
 * listener screen states. executePayment locks the editor, logs the start, calls
 * exchangeWithTerminal, then marks the editor accepted or declined depending on whether an
 * ECardPaymentException came back. exchangeWithTerminal sends a day report, pairing or transaction
 * request over session.connection. Except for the day report, it then loops over terminal
 * messages, answering state and query messages, until a B4 ends the session or the wait after S2
 * runs out. The cashback field carries the amount from the exchange back to executePayment, and
 * session holds the shared connection, logger, config and last terminal state.
 */
package unnamed;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentTools;

class CardPaymentTransactionRunner implements ICardPaymentTransaction {

	private final ICardPaymentVisualEditorListener listener;
	/**
	 * Minimum time the loop keeps reading after the latest S2, so that closing messages such as B4
	 * can still arrive.
	 */
	private final int shortDelayMillis = 2500;
	/**
	 * Longer post-S2 wait used instead of shortDelayMillis while session.extendedWait is enabled.
	 */
	private final int longDelayMillis = 20000;
	private final CardPaymentSession session;
	// kwota CashBack
	private Decimal cashback = null;

	CardPaymentTransactionRunner(ICardPaymentVisualEditorListener listener, CardPaymentSession session) {
		super();
		this.listener = listener;
		this.session = session;
	}

	@Override
	public void executePayment(ICardPaymentEditor editor) {
		// The editor stays locked for the whole exchange and is unlocked or closed in every branch
		// below, including the declined path.
		listener.lockEditor();
		listener.setMessage("Komunikacja z terminalem...");
		try {
			if (editor.getDirection() == CP_Direction.CPD_Sale) {
				session.logger.log(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142", editor.getAmount().format("0.00")));
			} else if (editor.getDirection() == CP_Direction.CPD_Refund) {
				session.logger.log(Level.FINE, String.format("-> Rozpoczęcie transakcji zwrotu na kwotę %sz\u0142", editor.getAmount().format("0.00")));
			} else if (editor.getDirection() == CP_Direction.CPD_DayReport) {
				session.logger.log(Level.FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia");
			} else if (editor.getDirection() == CP_Direction.CPD_Pairing) {
				session.logger.log(Level.FINE, "-> Rozpoczęcie operacji parowania urządzenia");
			} else if (editor.getDirection() == CP_Direction.CPD_LastTransaction) {
				session.logger.log(Level.FINE, "-> Rozpoczęcie operacji pobrania ostatniej transakcji");
			} else {
				session.logger.log(Level.FINE, "-> Rozpoczęcie operacji");
			}

			// komunikacja z terminalem
			exchangeWithTerminal(editor);

			// Day report, last transaction and pairing are logged as operations, while sale and
			// refund are logged as transactions.
			if (editor.getDirection() == CP_Direction.CPD_DayReport ||
					editor.getDirection() == CP_Direction.CPD_LastTransaction ||
					editor.getDirection() == CP_Direction.CPD_Pairing) {
				session.logger.log(Level.FINE, "<- Zakończono operację");
			} else {
				session.logger.log(Level.FINE, "<- Zakończono transakcję");
			}

			editor.setAcceptance(true);
			editor.setSessionFinished(true);
			editor.setDeclinedMessage("");
			editor.setAccountNumber("");
			// The field keeps the value from the last sale, refund or last-transaction call,
			// because day report and pairing leave it unchanged. It may have been replaced by the
			// terminal's S2 amount.
			if (cashback != null) {
				editor.setAmountCashback(cashback);
			}
			// Only sale and refund close the editor, after a 1.5 s pause with the accepted message
			// on screen. The other operations leave the editor open and unlocked.
			if (editor.getDirection() == CP_Direction.CPD_DayReport ||
					editor.getDirection() == CP_Direction.CPD_LastTransaction) {
				listener.setMessage("Transakcja zakończona.");
				listener.unlockEditor();
			} else if (editor.getDirection() == CP_Direction.CPD_Pairing) {
				listener.setMessage("Parowanie zakończone.");
				listener.unlockEditor();
			} else {
				listener.setMessage("Transakcja zaakceptowana.");
				NumberUtils.sleep(1500);
				listener.closeEditor();
			}
		} catch (ECardPaymentException e) {
			// Every failure inside exchangeWithTerminal reaches here as an ECardPaymentException,
			// because that method wraps any other Throwable.
			session.logger.log(Level.WARNING, "<- Operacja odrzucona: " + e.getMessage());
			editor.setAcceptance(false);
			editor.setSessionFinished(true);

			// A null message leaves the editor's declined message as it was and shows null on the
			// listener.
			if (e.getMessage() != null) {
				editor.setDeclinedMessage(e.getMessage());
			}

			editor.setAccountNumber("");
			listener.setMessage(e.getMessage());
			listener.unlockEditor();
		}
	}

	private void exchangeWithTerminal(ICardPaymentEditor editor) throws ECardPaymentException {
		long transactionStarted = -1;
		boolean canceled = false;
		boolean transactionStartConfirmed = false;
		boolean transactionFinished = false;
		// Starts from the session's stored state, so a B4 that arrives without any earlier B2
		// stores the same state again.
		byte[] lastTerminalState = session.terminalState;

		try {			
			// Drops queued messages left from an earlier exchange so they are not read as replies
			// to this request.
			session.connection.clearQueues();

			session.connection.setWatchDog(false);
			session.connection.setStateNotification(true);
			session.connection.setResponseNotification(true);

			// -----------------------------------------------------------
			// 1. wysyłanie (zlecenie) operacji/przesyłania danych transakcji
			// -----------------------------------------------------------			
			ResponseMessageB4 endOfSessionMessage = null;
			// Serialized form of the last request sent, which checkResponse compares each B2, S2
			// and B4 against. Only the initial send and B2 replies update it, not the K replies.
			String previousRequest = "";
			ResponseParseException finalTransactionProblem = null;

			listener.setMessage("Zlecanie operacji...");
			// zlecamy operację...

			if (editor.getDirection() == CP_Direction.CPD_DayReport) {
				// operacje zamknięcia dnia
				DayReportRequest message = new DayReportRequest();
				// The day report is fire-and-forget: after the send it waits a fixed 15 s and
				// returns without reading a reply. The finally block then clears whatever arrived.
				message.setOperationCode("20");
				message.setDescription("Zamknięcie dnia na kasie");
				message.serialize();

				listener.setMessage("Wysyłanie zlecenia na terminal...");
				session.connection.send(message);
				// oczekiwanie na komunikat zwrotny
				listener.setMessage("Przetwarzanie...");
				NumberUtils.sleep(15000);
				return;
			} else if (editor.getDirection() == CP_Direction.CPD_Pairing) {
				PairingRequest message = new PairingRequest();

				message.setKey(session.connection.pairingKey.getValue());
				message.setVendor("Example sp. z o.o.");
				message.setApplicationName("PC-POS7/mPos");
				message.setStationName(session.connection.stationName);

				previousRequest = message.serialize();

				session.connection.send(message);
			} else {
				// processCashback may return null, which the code below treats as no cashback.
				cashback = TCardPaymentTools.processCashback(listener, editor, session.maxCashback);

				TransactionRequest message = new TransactionRequest();
				// Only sale, refund and last transaction get this far. Any other direction throws
				// before anything is sent, and the finally block still resets the connection.
				if (editor.getDirection() == CP_Direction.CPD_Sale) {
					message.setTransactionType("S");
					message.setTransactionNumber(Integer.toString(editor.getPOSTransactionNumber()));
				} else if (editor.getDirection() == CP_Direction.CPD_Refund) {
					message.setTransactionType("Z");
					message.setTransactionNumber(Integer.toString(editor.getPOSTransactionNumber()));
				} else if (editor.getDirection() == CP_Direction.CPD_LastTransaction) {
					message.setTransactionType("C");
					message.setTransactionNumber("");
				} else {
					// pozostałe operacje nie są obsługiwane
					throw new ECardPaymentException("Operacja nie jest wspierana.");
				}
				message.setPosNumber(Integer.toString(editor.getPOSNumber()));
				message.setAmount(CardPaymentUtils.formatAmount(editor.getAmount()));
				message.setAdditionalData("");
				message.setAdditionalReference("");
				message.setCurrency("PLN");
				message.setCashbackAmount(CardPaymentUtils.formatAmount(cashback));
				// The flag is set to "0" only for null or zero cashback; otherwise it keeps the
				// TransactionRequest default.
				if (cashback == null || cashback.isZero()) {
					message.setCashbackFlag("0");
				}

				// wysyłamy komunikat
				previousRequest = message.serialize();
				
				// opóźnienie przed wysłaniem zlecenia na terminal
				if (editor.getDirection() != CP_Direction.CPD_LastTransaction && editor.getDirection() != CP_Direction.CPD_Refund) {
					NumberUtils.sleep(600);
				} else {
					NumberUtils.sleep(2000);
				}
				
				session.connection.send(message);
			}
			// State notification stays off while waiting. The K handlers switch it on only while
			// they answer.
			session.connection.setStateNotification(false);

			
			// This timestamp drives the 30 s start-confirmation timeout for sales and is reset by
			// each S2 to time the post-S2 wait.
			transactionStarted = System.currentTimeMillis();
			listener.setMessage("Przetwarzanie...");
			// oczekiwanie na komunikat zwrotny
			ResponseMessage msg;
			do {
				msg = session.connection.receive();
				switch (msg.getType()) {
					// Cancel is blocked while the data exchange runs. Only an I1 message enables
					// it again.
					case B2:
						listener.lockCancel();

						ResponseMessageB2 responseMessageB2 = (ResponseMessageB2)msg;

						// potwierdzenie przeniesienia danych
						CardPaymentUtils.checkResponse(responseMessageB2, previousRequest);

						// wysyłamy komunikat z danymi o stanie pracy terminala
						lastTerminalState = CardPaymentUtils.generateTerminalState();

						// A fresh terminal state is generated and sent for every B2, and it
						// becomes lastTerminalState, which is persisted only when B4 arrives.
						ResponseMessage nextMessage = CardPaymentUtils.createStateResponse(responseMessageB2, lastTerminalState);

						// The reply becomes previousRequest, so the next B2, S2 or B4 is checked
						// against this state response rather than the original request.
						previousRequest = nextMessage.serialize();
						session.connection.send(nextMessage);

						listener.lockCancel();
						break;
					
					case S2: {
						listener.lockCancel();
						// Setting transactionFinished lets the loop condition end the loop once
						// the post-S2 wait has passed. Resetting transactionStarted restarts that
						// wait at every S2.
						transactionFinished = true;
						transactionStarted = System.currentTimeMillis();
						ResponseMessageS2 s2 = (ResponseMessageS2) msg;
						
						try {
							CardPaymentUtils.checkResponse(s2, previousRequest);							
						} catch (ResponseParseException e) {
							// A mismatch in S2 is held back rather than thrown, so the loop can
							// still receive B4 or the end of the wait. It is thrown only if the
							// loop ends after S2 without a B4.
							finalTransactionProblem = e;
						}
						
						// dopuszczamy, aby w S2 przekazać kwotę cashback
						if (s2.getCashbackAmount().length() > 0 && cashback != null) {
							Decimal cashbackCheck = CardPaymentUtils.parseAmount(s2.getCashbackAmount());
							// sprawdzamy, czy obliczona kwota cashback na OPE zgadza się z tym,
							// co podaje urządzenie
							if (cashbackCheck.compareTo(cashback) != 0) {
								listener.showErrorMessage("Kwota CashBack inna niż zadeklarowana");
							}
							// zawsze bierzemy to, co podał terminal
							cashback = cashbackCheck;
						}
						break;
					}

					case B4:
						listener.lockCancel();
						
						endOfSessionMessage = (ResponseMessageB4)msg;
						// A B4 mismatch is not deferred: it propagates and is wrapped into an
						// ECardPaymentException. Only a matching B4 stores the state.
						CardPaymentUtils.checkResponse(endOfSessionMessage, previousRequest);
						// The same state is written to the config, the session and the connection,
						// so the next exchange starts from it.
						CardPaymentUtils.storeTerminalState(session.config, lastTerminalState);
						
						session.terminalState = lastTerminalState;
						
						session.connection.updateTerminalState(lastTerminalState);
						// Logging failures are swallowed so they cannot turn a finished session
						// into a declined one.
						try {
							session.logger.log(Level.FINE, String.format("PEKAO_PARAMS[" + CardPaymentUtils.formatParams(NumberUtils.bytesToString(lastTerminalState)) + "]"));
						} catch (Exception e) {
							session.logger.log(Level.FINE, String.format("PEKAO_PARAMS[" + e.getMessage() + "]"));
						}
						
						// Returning here skips the deferred S2 check below and the loop condition,
						// but the finally block still runs.
						return;

					case I1:
						// I1 is the only message that allows cancelling. Resetting canceled lets a
						// later cancel click send another CancelRequest.
						listener.unlockCancel();
						canceled = false;
						ResponseMessageI1 infoMessage = (ResponseMessageI1)msg;
						listener.setMessage(CardPaymentUtils.toDisplayText(infoMessage.getText()));
						// Once set, the 30 s sale start-confirmation timeout below no longer
						// applies.
						transactionStartConfirmed = true;
						break;

					// zapytania terminala wymagające odpowiedzi
					case K1: {
						listener.lockCancel();

						// Each K handler below follows the same pattern: enable state
						// notification, let handleRequest build the answer, possibly through the
						// listener, send it, then disable notification again.
						session.connection.setStateNotification(true);
	
						ResponseMessageK1 responseMessageK1 = (ResponseMessageK1)msg;
						// potwierdzenie przeniesienia danych
						ResponseMessage response = CardPaymentUtils.handleRequest(listener, responseMessageK1);
						session.connection.send(response);
						
						session.connection.setStateNotification(false);
	
						listener.lockCancel();
						break;
					}
					
					case K2: {
						listener.lockCancel();

						session.connection.setStateNotification(true);
	
						ResponseMessageK2 responseMessageK2 = (ResponseMessageK2)msg;
						// potwierdzenie przeniesienia danych
						ResponseMessage response = CardPaymentUtils.handleRequest(listener, responseMessageK2);
						session.connection.send(response);
						
						session.connection.setStateNotification(false);
	
						listener.lockCancel();
						break;
					}
					case K3: {
						listener.lockCancel();

						session.connection.setStateNotification(true);
	
						ResponseMessageK3 responseMessageK3 = (ResponseMessageK3)msg;
						// potwierdzenie przeniesienia danych
						ResponseMessage response = CardPaymentUtils.handleRequest(listener, responseMessageK3);
						session.connection.send(response);
						
						session.connection.setStateNotification(false);
	
						listener.lockCancel();
						break;
					}
					case K4: {
						listener.lockCancel();

						session.connection.setStateNotification(true);
	
						ResponseMessageK4 responseMessageK4 = (ResponseMessageK4)msg;
						// potwierdzenie przeniesienia danych
						ResponseMessage response = CardPaymentUtils.handleRequest(listener, responseMessageK4);
						session.connection.send(response);
						
						session.connection.setStateNotification(false);
	
						listener.lockCancel();
						break;
					}
					case K7: {
						listener.lockCancel();

						session.connection.setStateNotification(true);
						
						ResponseMessageK7 responseMessageK7 = (ResponseMessageK7)msg;
						// potwierdzenie przeniesienia danych
						ResponseMessage response = CardPaymentUtils.handleRequest(listener, responseMessageK7);
						session.connection.send(response);
						
						session.connection.setStateNotification(false);
	
						listener.lockCancel();
						break;
					}
					// An empty poll does nothing, but the cancel, connection and timeout checks
					// below still run on each pass.
					case EMPTY:
						break;
					default:
						listener.lockCancel();
						
						session.logger.log(Level.WARNING, "Nieobsługiwany: " + msg.getType());
						break;
				}

				// A CancelRequest is sent at most once per I1, even if the listener keeps
				// reporting a cancel.
				if (listener.isCanceled() && !canceled) {
					canceled = true;
					CancelRequest cancel = new CancelRequest();
					session.connection.send(cancel);
				}
				
				if (!session.connection.isConnected()) {
					throw new ECardPaymentException("Brak połączenia z terminalem");
				}
				
				// This timeout applies to sales only. If the connection still waits for a response
				// and no I1 has arrived, 30 s after sending the sale fails with a hint about
				// pairing.
				if (session.connection.isWaitingForResponse() && !transactionStartConfirmed && editor.getDirection() == CP_Direction.CPD_Sale) {
					if (System.currentTimeMillis() - transactionStarted >= 30000) {
						throw new ECardPaymentException("Brak potwierdzenia rozpoczęcia płatności na terminalu, zweryfikuj parowanie urządzenia");
					}
				}
				// po S2 czekamy jeszcze chwilę na kolejne komunikaty terminala
			} while (!transactionFinished || System.currentTimeMillis() - transactionStarted < shortDelayMillis
					|| session.extendedWait.isEnabled() && System.currentTimeMillis() - transactionStarted < longDelayMillis);

			// Reached only after the post-S2 wait with no B4. The problem reaches the caller as an
			// ECardPaymentException, either directly or wrapped by the Throwable handler.
			if (finalTransactionProblem != null) {
				throw finalTransactionProblem;
			}
		} catch (ECardPaymentException e) {
			throw e;
		} catch (Throwable e) {
			// Any other throwable, including runtime errors, is turned into an
			// ECardPaymentException that keeps only its message.
			throw new ECardPaymentException(e.getMessage());
		} finally {
			// Runs on every exit, including the day report and B4 returns, so response
			// notification is off, cancel is locked, the queues are empty and the connection is
			// idle afterwards.
			session.connection.setResponseNotification(false);
			listener.lockCancel();
			session.connection.clearQueues();
			session.connection.setIdle(true);				
		}
	}

	@Override
	public boolean isLastTransactionAvailable() {
		// Delegates to the session, which holds the connection state.
		return session.isLastTransactionAvailable();
	}

}
