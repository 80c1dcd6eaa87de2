/*
 * Read-only CollectedItem for one store position, built from a copy taken in the constructor, so
 * later merges or removals in the store do not show through it. An out-of-range index throws
 * CollectorException from the store.
 */
package unnamed;

class CollectedItemView implements CollectedItem {
	
	private int index = -1;
	
	CollectedEntry item = null;
	
	final VirtualDataCollector owner;
		
	/**
	 * Tworzy widok kopii pozycji o podanym indeksie.
	 */
	public CollectedItemView( VirtualDataCollector aOwner, int aIndex ) throws CollectorException {	
		
		owner = aOwner;
		
		index = aIndex;
		
		item = owner.store.getItem(index);
	
	}	

	@Override
	public String getName() {
		return item.getProduct().getName();
	
	}

	@Override
	public String getCode() {
		return item.getKey();
	
	}

	@Override
	public Decimal getQuantity() {
		return Decimals.of(item.getQuantity());
	
	}

	@Override
	public VatRate getRate() {
		return item.getProduct().getRate();
	
	}

    @Override
    public ProductType getType() {
        return item.getProduct().getType();
    }

}
