package unnamed;

/**
 * Obiekty implementujce interfejs wykorzystywane s metodzie
 * {@link DataCollector#enqueue} w celu dokompletowania informacji o przetworzonym
 * elemencie.
 */
public interface ItemProcessor {
	
	/**
	 * Metoda dostarczajca null, lub zliczon ilo towaru.
	 * @param aCode omawiany kod.
	 * @param aProduct produkt opisany przez podany kod.
	 * @param aAmount ilo towaru w kolekcji.
	 * @return {@link Decimal} obliczona ilo, lbo null
     * @throws CollectorException
	 */
    Decimal process(String aCode, ProductInfo aProduct, Decimal aAmount) throws CollectorException;
    
    /**
     * Wywoywana w wypadku bedu.
     * @param aMessage
     */
    void onError(String aMessage);
    
}
