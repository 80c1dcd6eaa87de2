/*
 * Implements DataCollector: products are looked up on the caller's thread and the code is queued
 * with its first product. A background QueueWorker computes quantities and writes them into a
 * BarcodeStore, whose events reach the registered listeners through a ListenerDispatcher. Reads,
 * removal and export go straight to the store, so they can run while the worker is still adding.
 */
package unnamed;

/**
 * Klasa dziaajaca jako kolekcja zeskanowanych wirtualnych kodow-kreskowych. 
 * 
 */
class VirtualDataCollector implements DataCollector {
	
	BarcodeStore store = null;
	
	private ListenerDispatcher dispatcher = null;
	
	private ProductSource productSource = null;
	
	private ItemQueue queue = null;
	
	private QueueWorker worker = null;

	VirtualDataCollector( ProductSource aProductSource, boolean aMergeQuantity	) {	
		
		// dispatcher zdarzeń
		dispatcher = new ListenerDispatcher( this );
		
		productSource = aProductSource;
		
		queue = new ItemQueue();
		
		// komponent przechowuacy listę zeskanowanych kodów-kreskowych
		store = new BarcodeStore( aMergeQuantity, dispatcher );
		
		worker = new QueueWorker( queue, store );
		
		Thread processor = new Thread( worker );
		processor.setName( "TVirtualDataCollector.TRunBarcodeQueue" );
		// Daemon, so the worker thread does not keep the JVM running.
		processor.setDaemon( true );
		// uruchom watek przetwarzajacy
		processor.start();
		
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void enqueue( String aKey, ItemProcessor aProcessor ) throws CollectorException {
		
		try {
						
			// A CollectorException from the lookup passes through unchanged.
			ProductInfo[] values = productSource.findProducts( aKey );
			
			// Only the first product is queued; an empty or null result fails here with a
			// RuntimeException, which is wrapped below. Errors during processing later go to the
			// processor's onError, not to this caller.
			queue.enqueue( aKey, values[0], aProcessor );
			
		}
		catch ( RuntimeException e ) {			
			throw new CollectorException( MessageBundle.getInstance().getString("TVirtualDataCollector.Blad_podczas_dodawania_produktu_do_kolejki"), e );		
		}		
		
	}
		
	@Override
	public void exportAll( DataExporter aExporter, ProgressListener aListener ) throws CollectorException {
			
		if (aExporter == null) {
            throw new CollectorException(MessageBundle.getInstance().getString("TVirtualDataCollector.Obiekt_eksportera_nie_moze_byc_null"));
		}

		// The size is read once, so entries the worker adds during the export are not included.
		int pgTotal = store.size();
		
		for (int pgCount = 0; pgCount < pgTotal; pgCount++) {
			
			CollectedEntry entry = store.getItem(pgCount);
			
			if (entry.isActive()) {
				
			    if (aListener != null) {
				// Progress is 1-based, for example 3 of 10 for the third row.
				aListener.onProgress((pgCount+1), pgTotal);
			    }
				
			    aExporter.exportRow(entry.getKey(), entry.getProduct().getName(), Decimals.of( entry.getQuantity() ) );
				
			}
			
		}
		
		// Reached only after every row is exported; an exception from any row skips it.
		aExporter.finish();
				
	}	
	
	@Override
    public void addListener(CollectorListener aListener) {        
        dispatcher.addListener(aListener);        
    }

	@Override
    public CollectedItem getItem( int aIndex ) throws CollectorException {
	
		if (aIndex < 0 || aIndex >= store.size()) {			
            throw new CollectorException(MessageBundle.getInstance().getString("TVirtualDataCollector.Index_spoza_Zakresu") + aIndex);			
		}
	    
		return new CollectedItemView(this, aIndex);
	}

	@Override
    public int size() {
        return store.size();
    }

	@Override
    public void removeItem(int aIndex) throws CollectorException {
        store.removeItem(aIndex);
    }

    @Override
    public boolean isBusy() {
	// An item the worker has already polled but not finished still counts as busy.
	return !worker.isQueueEmpty();
    }

}
