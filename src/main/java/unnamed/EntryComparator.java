package unnamed;

import java.util.Comparator;

// sortuje malejaco po wartosci, potem po stawce
class EntryComparator implements Comparator {
	
	final VatRateValues owner;
	
	EntryComparator( VatRateValues aOwner ) {	
		owner = aOwner;		
	}

	/**
	 * Negating the result puts the larger net first. For equal nets, the higher rate value comes
	 * first.
	 */
	public int compareEntries( VatRateEntry arg0, VatRateEntry arg1 )	{
		
		int ret = ( arg0.getNet().compareTo( arg1.getNet() ) );
		if ( ret == 0 ) {
			ret = arg0.getRate().getValue().compareTo( arg1.getRate().getValue() );
		}
		return -1 * ret;
		
	}
	
	@Override
	public int compare( Object arg0, Object arg1 ) {
		return compareEntries( (VatRateEntry)arg0, (VatRateEntry)arg1 );
	}
	
};
