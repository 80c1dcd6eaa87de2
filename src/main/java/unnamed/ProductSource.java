package unnamed;

/**
 * Interfejs produktw, na ktrych dziaa zbieracz wirtualnych kodw-kreskowych.
 */
public interface ProductSource {
	
	/**
	 * Przekazuje informacje o produktach na podstawie przekazanego kodu kreskowego
	 * 
	 * @param aValue
	 *            przekazywany kod kreskowy
     * @return {@link ProductInfo[]} tablica zawierajca informacj o produktach o przekazanym kodzie kreskowy
	 * @throws CollectorException
	 */
    ProductInfo[] findProducts(String aValue) throws CollectorException;
    
}
