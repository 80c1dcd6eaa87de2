/*
 * Puts the largest net first; because the whole result is negated, entries with equal net put the
 * higher rate value first too.
 */
package unnamed;

import java.util.Comparator;

// sortuje malejaco po wartosci, potem po stawce
class EntryComparator implements Comparator {
	
	final VatRateValues owner;
	
	EntryComparator( VatRateValues aOwner ) {	
		owner = aOwner;		
	}

	public int compareEntries( VatRateEntry o1, VatRateEntry o2 )	{
		
		int ret = ( o1.getNet().compareTo( o2.getNet() ) );
		if ( ret == 0 ) {
			ret = o1.getRate().getValue().compareTo( o2.getRate().getValue() );
		}
		return -1 * ret;
		
	}
	
	@Override
	public int compare( Object o1, Object o2 ) {
		return compareEntries( (VatRateEntry)o1, (VatRateEntry)o2 );
	}
	
};
