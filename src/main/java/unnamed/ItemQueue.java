/*
 * Unbounded thread-safe FIFO of scanned codes with their product and processor; poll returns null
 * when it is empty.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

class ItemQueue {
	
	private ConcurrentLinkedQueue<QueuedItem> items = new ConcurrentLinkedQueue<QueuedItem>();
	
	void enqueue( String aKey, ProductInfo aValue, ItemProcessor aProcessor ) {
		
		items.add( new QueuedItem( this, aKey, aValue, aProcessor ));
		
	}
	
	QueuedItem poll() {
		return items.poll();
	}
	
	boolean isEmpty() {
		return items.isEmpty();
	}	

}
