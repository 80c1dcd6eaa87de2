/*
 * Holds one scanned line: a key, its product and a quantity kept as BigDecimal, which BarcodeStore
 * updates directly when merging. copy() shares the product reference but builds a fresh entry
 * around the quantity.
 */
package unnamed;

import java.math.BigDecimal;

class CollectedEntry {
	
	String key = "";	
	
	private ProductInfo product = null;
	
	BigDecimal quantity = BigDecimal.ZERO;
	
	private boolean active;	
	
	final BarcodeStore owner;	
	
	CollectedEntry( BarcodeStore aOwner, String aKey, ProductInfo aValue, Decimal aQuantity ) {
		
		owner = aOwner;
		
		active = true;
		
		key = aKey;
		product = aValue;
		quantity = aQuantity.toBigDecimal();
		
	}

	boolean isActive() {
		return active;
	}
	
	CollectedEntry copy() {		
		return new CollectedEntry( owner, key, product, Decimals.of( quantity ) );	
	}	
	
	String getKey() {
		return key;
	}
	
	BigDecimal getQuantity() {
		return quantity;
	}
	
	ProductInfo getProduct() {
		return product;
	}	

}
