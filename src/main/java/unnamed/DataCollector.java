package unnamed;

/**
 * Interfejs zbieracza kodów, elementów lub obiektów 
 */
public interface DataCollector {
	
	/**
	 * Dodaje przekazany kod do kolejki przetwarzania.
	 * @param aCode podawany kod kreskowy.
	 * @param aProcessor obiekt obliczajacy ilosc dla kodu.
	 * @throws CollectorException blad dodawania kodu do kolejki.
	 */
    void enqueue(String aCode, ItemProcessor aProcessor) throws CollectorException;
    
    /**
     * Eksportuje wszystkie pobrane dane przez przekazany eksporter.
     *
     */
    void exportAll(DataExporter aExporter, ProgressListener aListener) throws CollectorException;
    
    /**
     * Metoda doloczajaca listenera do aktualizacji
     * listy pobieranych danych.
     * @param aListener dolaczany listener.
     */
    void addListener(CollectorListener aListener);
    
    /**
     * Counts stored items, not codes still waiting in the queue.
     */
    int size();
    
    /**
     * In VirtualDataCollector, indexes outside 0 to size()-1 throw CollectorException.
     */
    CollectedItem getItem( int aIndex ) throws CollectorException;
    
    void removeItem(int aIndex) throws CollectorException;
    
	/**
	 * Czy w kolejce sa jeszcze kody oczekujace na przetworzenie.
	 * @return {@link boolean} true gdy kolejka zawiera nieprzetworzone kody.
	 */
    boolean isBusy();
    
}
