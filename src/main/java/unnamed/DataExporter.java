package unnamed;

/**
 * Obiekty implementujce interfejs s oczekiwane do obslugi zbieranych danych 
 */
public interface DataExporter {
	
	/**
	 * Eksportuje jedna pozycje.
	 */
    void exportRow(String aArg0, String aProduct, Decimal aArg2) throws CollectorException;
    
    // wywolywana po wyeksportowaniu wszystkich pozycji
    void finish();    
    
}
