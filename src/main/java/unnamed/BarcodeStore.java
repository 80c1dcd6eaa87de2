/*
 * Keeps scanned entries in insertion order, plus a map from each key to the positions of its
 * entries, so the quantity for a key can be summed without scanning the whole list. With merging
 * on, a key has one entry whose quantity grows. With merging off, each add appends a new entry and
 * the key's position array grows. Every reading and changing method is synchronized on the store,
 * and the listener is called from inside add and removeItem while that lock is held.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Modul przechowujcy wartoci i pozycje pobranych kodów.
 */
class BarcodeStore {
	
	private ArrayList<CollectedEntry> items = new ArrayList<CollectedEntry>();
	
	// indeksy pozycji w items dla kazdego kodu
	private HashMap<String, int[]> indexByKey = new HashMap<String, int[]>();
	
	private boolean mergeDuplicates = false;
	
	private CollectorListener listener = null;
	
	public BarcodeStore( boolean aMergeDuplicates, CollectorListener aListener ) {
		mergeDuplicates = aMergeDuplicates;
		listener = aListener;		
	}
	
	synchronized void add( String aKey, ProductInfo aValue, Decimal aQuantity ) {
		
		// stan przed dodaniem
		int sizeBefore = size();
		
		if ( mergeDuplicates ) {
			
			int[] ndx = indexByKey.get( aKey );
			
			if( ndx == null ) {
				
				ndx = new int[1];
				
				CollectedEntry entry = new CollectedEntry( this, aKey, aValue, aQuantity );
				ndx[0] = items.size();
				
				items.add( ndx[0], entry );
				
				indexByKey.put( aKey, ndx );
				
			}
			else {
				
				CollectedEntry entry = items.get( ndx[0] );
				// The stored entry is changed in place, so copies handed out earlier by getItem
				// keep the old quantity.
				entry.quantity = entry.quantity.add( aQuantity.toBigDecimal() );
				
			}
			
		}
		else {
			
			CollectedEntry entry = new CollectedEntry( this, aKey, aValue, aQuantity );
			int[] ndx = new int[1];
			
			ndx[0] = items.size();		
			
			items.add( ndx[0], entry );
			
			int[] array = indexByKey.get( aKey );
			if ( array == null ) {
				indexByKey.put( aKey, ndx );
			}
			else {
				// Copy-and-extend: for key "A" already at position 0 and now added at 2, the array
				// goes from [0] to [0, 2].
				int[] ndx2 = new int[ array.length + 1 ];
				for ( int i = 0; i < array.length; i++ ) {
					ndx2[i] = array[i];
				}
				ndx2[ array.length ] = ndx[0];
				
				indexByKey.put( aKey, ndx2 );				
			}			
		}
		
		if ( listener != null ) {
			listener.onItemAdded(aKey, aValue, aQuantity);
			int sizeAfter = size();
			// The size changes only when a new entry was appended; a merged quantity leaves it
			// unchanged, so only onItemAdded fires.
			if ( sizeAfter != sizeBefore ) {
				listener.onSizeChanged( sizeAfter );
			}
			
		}
		
	}
	
	/**
	 * Sums every entry recorded for the key; an unknown key gives ZERO.
	 */
	synchronized Decimal sumQuantity( String aKey ) {
		
		Decimal amount = Decimals.ZERO;
		
		int[] ndx = indexByKey.get( aKey );
		
		if ( ndx != null ) {
			
			for ( int i = 0; i < ndx.length; i++ ) {
				amount = amount.add( Decimals.of( items.get( ndx[i] ).quantity ) );
			}
			
		}
		
		return amount;
		
	}

	synchronized int size() {
		return items.size();
	}
	
	synchronized CollectedEntry getItem( int aIndex ) throws CollectorException {
		
		if ( aIndex < 0 || aIndex >= items.size() ) {
            throw new CollectorException("Indeks spoza zakresu: " +  aIndex);			
		}
				
		// Returns a copy, so callers cannot change the stored quantity.
		return items.get( aIndex ).copy();
		
	}

	synchronized void removeItem(int aIndex) throws CollectorException {
		
		if (aIndex < 0 || aIndex >= items.size()) {
            throw new CollectorException("Indeks spoza zakresu: " +  aIndex);
		}
		
		items.remove(aIndex);
		rebuildIndex();
		
		if (listener != null) {
			listener.onSizeChanged(size());
		}
		
	}
	
	/**
	 * Removal shifts every later position, so the map is rebuilt from scratch: items [A, A, B]
	 * losing index 0 become [A, B], and the map becomes A→[0], B→[1] instead of A→[0,1], B→[2].
	 */
	private void rebuildIndex() {
		
		indexByKey.clear();
		
		for (int i = 0; i < items.size(); i++) {
			
			CollectedEntry item = items.get(i);
		
			int[] ndx = indexByKey.get( item.key );
			
			if( ndx == null ) {
				ndx = new int[1];
				ndx[0] = i;
			}
			else {
				int[] localNdx = new int[ndx.length+1];
				for ( int j = 0; j < ndx.length; j++ ) {
					localNdx[j] = ndx[j];
				}
				localNdx[ndx.length] = i;
				ndx = localNdx;
			}
						
			indexByKey.put( item.key, ndx );			
		}
		
	}

}
