/*
 * Keeps running amounts for one VAT rate. gross is the pre-discount total, net is the amount after
 * discount (equal to gross until a discount is applied), and base plus tax split the net.
 * VatRateValues adds amounts through addGross, addBase or addAmounts. It applies discounts through
 * recalcWith and adjustNet, which rewrite net and its split but leave gross alone.
 */
package unnamed;

class VatRateEntry {
	
	final VatRateValues owner;
	
	private Decimal grossAmount;
	
	private Decimal netAmount;
	
	private Decimal baseAmount;
	
	private Decimal taxAmount;
	
	private VatRate rate = null;	

	public VatRateEntry( VatRateValues aOwner, VatRate aRate, Decimal aAmount ) {	
		
		owner = aOwner;
		
		grossAmount = Decimals.ZERO;
		netAmount = Decimals.ZERO;
		baseAmount = Decimals.ZERO;
		taxAmount = Decimals.ZERO;
		
		rate = aRate.copy( true );
		
		// The owning table's setting decides whether the first amount is treated as gross or as
		// base.
		if ( owner.priceIncludesVat ) {			
			addGross( aAmount );
		}
		else {
			addBase( aAmount );
		}
		
	}

	/**
	 * 
	 * @param aRate
	 */
	public VatRateEntry( VatRateValues aOwner, VatRateValue aRate ) {	
		
		owner = aOwner;
		
		rate = aRate.getRate().copy( true );		
		
		grossAmount = aRate.getNet();
		netAmount = aRate.getNet();
		baseAmount = aRate.getBase();
		taxAmount = aRate.getTax();
		
	}
	
	
	/**
	 * 
	 * @param aOwner
	 * @param aRate
	 * @param aBase
	 * @param aVat
	 * @param aGross
	 */
	public VatRateEntry( VatRateValues aOwner, VatRate aRate, Decimal aBase, Decimal aVat, Decimal aGross ) {
		
		owner = aOwner;
		
		rate = aRate.copy( true );		
		
		grossAmount = aGross;
		netAmount = aGross;
		baseAmount = aBase;
		taxAmount = aVat;
		
	}	

	VatRateEntry copy() {
		
		// The constructor runs addGross or addBase once, then every field is overwritten, so only
		// the copied values remain.
		VatRateEntry ret = new VatRateEntry( owner, rate, netAmount );
		ret.grossAmount = Decimals.of( grossAmount );
		ret.netAmount = Decimals.of( netAmount );
		ret.baseAmount = Decimals.of( baseAmount );
		ret.taxAmount = Decimals.of( taxAmount );
		
		return ret;
		
	}

	/**
	 * 
	 * @param aValue
	 */
	public void addGross( final Decimal aValue ) {
		
		grossAmount = grossAmount.add( aValue );		
		
		netAmount = netAmount.add( aValue );		
		
		// Tax is taken from the whole running net, not only the added part; if taxFromGross gives
		// 23.00 for 123.00, base becomes 100.00.
		Decimal vat = rate.taxFromGross( netAmount ).round( 2 );		
		
		baseAmount = netAmount.subtract( vat );
		taxAmount = vat;		
		
	}

	/**
	 * 
	 * @param aValue
	 */
	public void addBase( final Decimal aValue ) {
		
		// Tax is taken from the whole base. Net becomes base plus tax, and gross grows by the
		// change in net.
		baseAmount = baseAmount.add( aValue );
		
		Decimal vat = rate.taxFromNet( baseAmount ).round( 2 );
		Decimal net = baseAmount.add( vat );
		
		taxAmount = vat;
		grossAmount = grossAmount.add( net.subtract( netAmount ) );
		netAmount = net;
		
	}
	
	
	/**
	 * Plain sums with no recalculation; the first argument grows both gross and net.
	 */
	public void addAmounts( final Decimal aGross, final Decimal aBase, final Decimal aTax ) {
		
		grossAmount = grossAmount.add( aGross );
		netAmount = netAmount.add( aGross );
		baseAmount = baseAmount.add( aBase );
		taxAmount = taxAmount.add( aTax );
		
	}	

	public Decimal getNet() {
		return netAmount;
	}	

	Decimal getGross() {
		return grossAmount;
	}	

	public Decimal getBase() {
		return baseAmount;
	}

	public Decimal getTax() {
		return taxAmount;
	}	

	public VatRate getRate() {
		return rate.copy( true );
	}
	
	
	// rozdziela biezaca kwote na dwie czesci wedlug stawki
	private void recalcSplit() {
				
		// Tax is taken as the remainder, so base plus tax equals net exactly after rounding.
		Decimal base = 		rate.netFromGross( netAmount ).round( 2 );		
		Decimal tax = 	netAmount.subtract( base );
		
		baseAmount = base;
		taxAmount = tax;
		
	}
		
	void adjustNet( Decimal aValue ) {
		
		netAmount = netAmount.add( aValue );
		
		// Keeps net from going below zero when a downward 0.01 step hits an entry already at zero.
		if ( netAmount.compareTo( Decimals.ZERO ) < 0 ) {
			netAmount = Decimals.ZERO;
		}
		
		recalcSplit();
		
	}
	
	void recalcWith( Decimal aValue, DiscountMode aMode ) {
		
		// Starting from gross rather than the current net means a new discount replaces the
		// previous one instead of stacking on it.
		netAmount = DiscountCalculator.calculate( aValue, grossAmount, aMode ).getValue();
		if ( netAmount.compareTo( Decimals.ZERO ) < 0 )	{
			netAmount = Decimals.ZERO;
		}
		
		recalcSplit();
		
	}
	
}
