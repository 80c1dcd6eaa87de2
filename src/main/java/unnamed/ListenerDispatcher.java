/*
 * Passes collector events to every registered listener in registration order. Dispatch and
 * registration share the object's lock, so a listener added during a dispatch waits until that
 * loop ends.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Przekazuje zdarzenia do wszystkich dolaczonych listenerow.
 */
class ListenerDispatcher implements CollectorListener {
	
	private ArrayList<CollectorListener> listeners;
	
	final VirtualDataCollector owner;
	
	ListenerDispatcher( VirtualDataCollector aOwner ) {	
		
		owner = aOwner;
		
		listeners = new ArrayList<CollectorListener>();
					
	}

	@Override
	public synchronized void onItemAdded( String aKey, ProductInfo aValue, Decimal aQuantity ) {
					
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onItemAdded(aKey, aValue, aQuantity);		
		}
		
	}

	@Override
    public synchronized void onSizeChanged(int aSize) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onSizeChanged(aSize);
		}


    }

    // ten sam listener nie jest dodawany drugi raz
    synchronized void addListener( CollectorListener aListener ) {
        
        for ( int i = 0; i < listeners.size(); i++ ) {
            // Duplicates are found by identity, not equals, so two equal but distinct listener
            // objects are both kept.
            if ( listeners.get(i) == aListener ) {
                return;
            }
        }
        
        listeners.add(aListener);
        
    }

}
