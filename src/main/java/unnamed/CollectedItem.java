package unnamed;

/**
 * Format danych zwracany przez dostawce.
 */
public interface CollectedItem {
	
	String getCode();
	
	VatRate getRate();
	
    ProductType getType();
	
	String getName();
	
	/**
	 * When duplicates are merged, this is the summed quantity of the code.
	 */
	Decimal getQuantity();

}
