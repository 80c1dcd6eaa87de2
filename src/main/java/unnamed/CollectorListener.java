package unnamed;

/**
 * Listener zmian w zbiorze pobranych danych. Obiekty tego typu otrzymuj informacje
 * o nastpnie dodanych kodach.
 */
public interface CollectorListener {
	
	/**
	 * Metoda wywolywana po doaniu nowego kodu 
     * @param aKey    kod kreskowy
     * @param aValue  obiekt opisujacy produkt
	 */
    void onItemAdded(String aKey, ProductInfo aValue, Decimal aAmount);
    
    /**
     *  metoda wywolywana gdy ilosc pozycji w kolekcji ulegnie zmianie
     * @param aSize
     */
    void onSizeChanged(int aSize);

}
