/*
 * Runs a background loop that takes one scanned code at a time, asks its processor for a quantity
 * given the amount already stored for that product, and adds the result to the store. A null
 * result or a CollectorException goes to the processor's onError instead. It sleeps 1 ms between
 * polls while busy and 500 ms after more than 15 seconds without items.
 */
package unnamed;

/**
 * Watek przetwarzajacy kolejke zeskanowanych kodow.
 */
class QueueWorker implements Runnable {
	
	private boolean stopped = false;
	
	private long pollIntervalMs = 1;
	
	// przerwa po dluzszym braku aktywnosci
	private long idleIntervalMs = 500;
	
	/**
	 * Starts at 0, so the 500 ms idle pause applies from the first empty poll until an item
	 * arrives.
	 */
	private long lastActivity = 0;
	
	private ItemQueue queue = null;
	
	private BarcodeStore store = null;
	
	// pozycja pobrana z kolejki, lecz jeszcze nie zapisana
	private volatile boolean processing = false;
	
	@Override
	public void run() {
		
		long pause = pollIntervalMs;
		
		while( !isStopped() ) {
			
			QueuedItem item;
			// Polling and setting processing under the lock that isQueueEmpty uses means a caller
			// never sees an empty queue while an item is taken but not yet flagged.
			synchronized ( this ) {
				item = queue.poll();
				processing = item != null;
			}
			
			if ( item != null ) {
				
				Decimal amount = store.sumQuantity( item.product.getCode() );
				
				try {
					
					Decimal value = item.processor.process( item.code, item.product, amount );
					
					if ( value == null ){
						item.processor.onError( "Zwracana ilość nie może być null" );
					}
					else {
						// Stored under the product's code, while the processor was given the
						// scanned code.
						store.add( item.product.getCode(), item.product, value );
					}
					
				}
				
				catch ( CollectorException e ) {
					item.processor.onError( e.getMessage() );
				}	
				
				lastActivity = System.currentTimeMillis();
				pause = pollIntervalMs;					
				processing = false;
			}
			else {
				
				if ( (System.currentTimeMillis() - lastActivity) > 15000 ) {
					pause = idleIntervalMs;
				}
				
			}
			
			try {
				Thread.sleep( pause );
			}
			catch ( InterruptedException ie ) {
				stop();
			}
			
		} // while !stopped				
	
	}

	QueueWorker( ItemQueue aQueue, BarcodeStore aStore ) {
		
		queue = aQueue;
		store = aStore;		
		
	}	

	synchronized void stop() {
		stopped = true;
	}

	synchronized boolean isQueueEmpty() {
		return queue.isEmpty() && !processing;
	}	

	private synchronized boolean isStopped() {
		return stopped;
	}

}
