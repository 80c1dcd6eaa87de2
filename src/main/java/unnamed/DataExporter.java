package unnamed;

/**
 * Obiekty implementujce interfejs s oczekiwane do obslugi zbieranych danych 
 */
public interface DataExporter {
	
	/**
	 * Eksportuje jedna pozycje.
	 */
    void exportRow(String aCode, String aProduct, Decimal aQuantity) throws CollectorException;
    
    // wywolywana po wyeksportowaniu wszystkich pozycji
    void finish();    
    
}
