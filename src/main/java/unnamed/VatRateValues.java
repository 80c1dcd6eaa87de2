/*
 * Accumulates amounts per VAT rate and spreads one absolute discount across them. With
 * alternateMode on, amounts go into one entry per rate and the discount is spread over those
 * entries. With it off, every amount is kept as its own item in altEntries, the discount is spread
 * over those items, and entries is rebuilt by summing them per rate. entries stays sorted by
 * EntryComparator; that order drives the 0.01 corrections and the indexes used by getRateAt. Net,
 * base and tax totals are cached lazily and cleared whenever amounts change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;

class VatRateValues implements VatRateTable {
	
	/**
	 * One entry per rate, largest net first; count, lookups and totals read only this list.
	 */
	private ArrayList<VatRateEntry> entries = new ArrayList<VatRateEntry>();
	
	// pozycje dodawane pojedynczo, gdy alternateMode jest wylaczony
	private ArrayList<VatRateEntry> altEntries = new ArrayList<VatRateEntry>();
	
	/**
	 * null means the total is summed again on the next read.
	 */
	private Decimal cachedNet = null;
	
	private Decimal cachedBase = null;
	
	private Decimal cachedTax = null;
	
	/**
	 * An absolute amount, not a percent; the percent is derived from it during distribution.
	 */
	private Decimal discountAmount = Decimals.ZERO;
	
	/**
	 * Used as the lowest total allowed after discount whenever it exceeds 0.01.
	 */
	private Decimal discountCeiling = Decimals.ZERO;
	
	private DiscountMode discountMode = DiscountMode.DISCOUNT_IN_VALUE_1;
	
	/**
	 * Package-visible because each VatRateEntry reads it to choose between addGross and addBase.
	 */
	boolean priceIncludesVat = true;
	
	private boolean alternateMode = true;
	
	public VatRateValues( boolean aPriceIncludesVat, boolean aAlternateMode ) {		
		priceIncludesVat = aPriceIncludesVat;
		alternateMode = aAlternateMode;		
	}
	
	@Override
	public VatRateTable copy() {
		
		// The copy gets the entries, altEntries, the cached totals and the whole discount.
		VatRateValues ret = new VatRateValues( priceIncludesVat, alternateMode );
		
		// Each entry is copied through VatRateEntry.copy, so spreading a discount in the copy does
		// not change this table's entry objects.
		for ( int i = 0; i < entries.size(); i++ ) {
			ret.entries.add( entries.get( i ).copy() );
		}
		for ( int i = 0; i < altEntries.size(); i++ ) {
			ret.altEntries.add( altEntries.get( i ).copy() );
		}
		
		if ( cachedNet != null ) {
			ret.cachedNet = Decimals.of( cachedNet );
		}
		if ( cachedTax != null ) {
			ret.cachedTax = Decimals.of( cachedTax );
		}
		if ( cachedBase != null ) {
			ret.cachedBase = Decimals.of( cachedBase );
		}
		ret.discountAmount = Decimals.of( discountAmount );
		ret.discountMode = discountMode;
		ret.discountCeiling = Decimals.of( discountCeiling );
		
		return ret;
		
	}
	
	@Override
	public void setDiscount( final Decimal aDiscountAmount, final DiscountMode aDiscountMode, Decimal aCeiling ) throws VatRateException {
		
		// Negative amounts are refused before any field changes; zero is accepted.
		if ( aDiscountAmount.compareTo( Decimals.ZERO ) < 0 ) {
			throw new VatRateException( VatRateMessages.getInstance().getString( "TVatRateValuesTab.Kwota_rabatu_nie_moze_byc_ujemna" ));
		}
		
		discountAmount = aDiscountAmount;
		
		discountMode = aDiscountMode;
		
		discountCeiling = aCeiling;
		
		// rabat w cenie liczony jest jak rabat od wartosci
		if ( discountMode == DiscountMode.DISCOUNT_IN_PRICE ) {			
			discountMode = DiscountMode.DISCOUNT_IN_VALUE_1;			
		}
		
		// The discount is spread at once over the amounts already held.
		applyDiscount();
		
		// Only this mode needs the rebuild, because distributeByNet changes altEntries and entries
		// is derived from them.
		if ( !alternateMode ) {
			rebuildEntries();
		}
		
	}
	
	/**
	 * Sum of pre-discount gross over the given entries; zero when there are none.
	 */
	private Decimal totalGross( ArrayList<VatRateEntry> aEntries ) {
		
		Decimal total = Decimals.ZERO;
				
		for ( int i = 0; i < aEntries.size(); i++ ) {
			total = total.add( aEntries.get( i ).getGross() );			
		}	
		
		return total;
		
	}
	
	private void applyDiscount() throws VatRateException {
		
		if ( alternateMode ) {
			distributeByGross();
		}
		else {
			distributeByNet();
		}
		
	}
	
	private void distributeByGross() throws VatRateException {
		
		// With no discount, the amounts are left as they are.
		if ( discountAmount.isZero() ) {
			return;
		}
		
		// minimalna wartosc po rabacie
		Decimal minimumNet = Decimals.of( "0.01" );
		// Example: a ceiling of 5.00 makes 5.00 the floor, while a ceiling of 0 keeps 0.01.
		if ( discountCeiling.compareTo( minimumNet ) > 0 ) {
			minimumNet = discountCeiling;
		}
		
		Decimal brutto = totalGross( entries );
		
		// Also avoids dividing by zero when the percent is computed below.
		if ( brutto.isZero() ) {
			return;
		}
		
		// procent rabatu, najwyzej HUNDRED
		Decimal percent = discountAmount.multiply( Decimals.HUNDRED ).divide( brutto, 2 );
		// Example: a discount of 25.00 on gross 200.00 gives 2500 / 200 = 12.50; a discount of
		// 250.00 gives 125.00 and is capped.
		if ( percent.compareTo( Decimals.HUNDRED ) > 0 ) {
			percent = Decimals.HUNDRED;
		}
		
		// docelowa wartosc po rabacie
		Decimal netDiscounted = brutto.subtract( discountAmount );
		// With a discount of 250.00 on 200.00 the target would be -50.00, so it is raised to the
		// floor.
		if ( netDiscounted.compareTo( minimumNet ) < 0 ) {
			netDiscounted = minimumNet;
		}
		
		// wstepne obliczenie wartosci kazdej pozycji na podstawie brutto i trybu rabatu
		Decimal netActual = Decimals.ZERO;
		// Rounding inside each entry can leave the sum a few cents from the target, and the steps
		// below close that gap.
		for ( int i = 0; i < entries.size(); i++ ) {			
			entries.get( i ).recalcWith( percent, discountMode );
			netActual = netActual.add( entries.get( i ).getNet() );			
		}
		
		// korekta krokami, az suma zgodzi sie z wartoscia docelowa
		int passes = 0;
		// Sum too high: take 0.01 from each entry in turn, starting with the largest net. The sum
		// is recomputed after every step, and the sweep ends as soon as it hits the target.
		if ( netActual.compareTo( netDiscounted ) > 0 ) {
			
			// Evaluates to 0.01.
			Decimal stepValue = Decimals.ONE.divide( Decimals.HUNDRED, 2 );
			stepValue = stepValue.negate();			
			
			while (true) {
				
				for ( int i = 0; i < entries.size(); i++ ) {
					
					entries.get( i ).adjustNet( stepValue );
					
					netActual = Decimals.ZERO;
					for ( int j = 0; j < entries.size(); j++ ) {
						netActual = netActual.add( entries.get( j).getNet() );
					}
					
					if ( netActual.compareTo( netDiscounted ) == 0 ) {
						// Setting i past the end leaves the inner loop.
						i = entries.size();
					}	
				}
				
				if ( netActual.compareTo( netDiscounted ) == 0 ) {
					break;
				}
				else {
					// passes counts full sweeps that still missed; after 10000 the method throws
					// instead of looping forever.
					passes++;
					if ( passes > 10000 ) {
						throw new VatRateException( VatRateMessages.getInstance().getString( "TVatRateValuesTab.Nie_udalo_sie_obliczyc_rabatu_przekroczono_maksymalna_ilosc_prob_dopasowania" ));
					}
				}
				
			}
		}
			
		else
		if ( netActual.compareTo( netDiscounted ) < 0 )	
		{	
				
			// Sum too low: add 0.01 starting from the smallest net at the end of the sorted list.
			// Example: a target of 66.67 with entries summing to 66.66 gives the last entry 0.01,
			// and the sweep stops.
			Decimal stepValue = Decimals.ONE.divide( Decimals.HUNDRED, 2 );
							
			while (true) {
								
				for ( int i = entries.size() - 1; i >= 0 ; i-- ) {
					
					entries.get( i ).adjustNet( stepValue );
					
					netActual = Decimals.ZERO;
					for ( int j = 0; j < entries.size(); j++ ) {
						netActual = netActual.add( entries.get( j).getNet() );
					}	
					
					if ( netActual.compareTo( netDiscounted ) == 0 ) {
						i = -1;
					}	
				}	
				
				if ( netActual.compareTo( netDiscounted ) == 0 ) {
					break;
				}				
				
				else {
					passes++;
					if ( passes > 10000 ) {
						throw new VatRateException( VatRateMessages.getInstance().getString( "TVatRateValuesTab.Nie_udalo_sie_obliczyc_rabatu_przekroczono_maksymalna_ilosc_prob_dopasowania" ));
					}
				}		
				
			}	
								
		} // adjust down
		
		// Entry nets changed, so the totals must be summed again.
		cachedNet = null;
		cachedBase = null;
		cachedTax = null;			
		
	}
			
	/**
	 * Uses the same algorithm as distributeByGross, applied to altEntries, which hold single added
	 * amounts in insertion order. Lowering corrections therefore reach the earliest amount first,
	 * and raising corrections reach the latest first.
	 */
	private void distributeByNet() throws VatRateException {
		
		if ( discountAmount.isZero() ) {
			return;
		}
		
		// minimalna wartosc po rabacie
		Decimal minimumNet = Decimals.of( "0.01" );
		if ( discountCeiling.compareTo( minimumNet ) > 0 ) {
			minimumNet = discountCeiling;
		}
		
		Decimal brutto = totalGross( altEntries );
		
		if ( brutto.isZero() ) {
			return;
		}
		
		// procent rabatu, najwyzej HUNDRED
		Decimal percent = discountAmount.multiply( Decimals.HUNDRED ).divide( brutto, 2 );
		if ( percent.compareTo( Decimals.HUNDRED ) > 0 ) {
			percent = Decimals.HUNDRED;
		}
		
		// docelowa wartosc po rabacie
		Decimal netDiscounted = brutto.subtract( discountAmount );
		if ( netDiscounted.compareTo( minimumNet ) < 0 ) {
			netDiscounted = minimumNet;
		}
		
		// wstepne obliczenie wartosci kazdej pozycji na podstawie brutto i trybu rabatu
		Decimal netActual = Decimals.ZERO;
		for ( int i = 0; i < altEntries.size(); i++ ) {			
			altEntries.get( i ).recalcWith( percent, discountMode );
			netActual = netActual.add( altEntries.get( i ).getNet() );			
		}
		
		// korekta krokami, az suma zgodzi sie z wartoscia docelowa
		int passes = 0;
		if ( netActual.compareTo( netDiscounted ) > 0 ) {
			
			Decimal stepValue = Decimals.ONE.divide( Decimals.HUNDRED, 2 );
			stepValue = stepValue.negate();			
			
			while (true) {
				
				for ( int i = 0; i < altEntries.size(); i++ ) {					
					altEntries.get( i ).adjustNet( stepValue );					
					netActual = Decimals.ZERO;
					for ( int j = 0; j < altEntries.size(); j++ ) {
						netActual = netActual.add( altEntries.get( j).getNet() );
					}					
					if ( netActual.compareTo( netDiscounted ) == 0 ) {
						i = altEntries.size();
					}					
				}
				
				if ( netActual.compareTo( netDiscounted ) == 0 ) {
					break;
				}
				else {
					passes++;
					if ( passes > 10000 ) {
						throw new VatRateException( VatRateMessages.getInstance().getString( "TVatRateValuesTab.Nie_udalo_sie_obliczyc_rabatu_przekroczono_maksymalna_ilosc_prob_dopasowania" ));
					}
				}
				
			}
		}
			
		else
		if ( netActual.compareTo( netDiscounted ) < 0 )	
		{	
				
			Decimal stepValue = Decimals.ONE.divide( Decimals.HUNDRED, 2 );
							
			while (true) {
								
				for ( int i = altEntries.size() - 1; i >= 0 ; i-- ) {
					
					altEntries.get( i ).adjustNet( stepValue );
					
					netActual = Decimals.ZERO;
					for ( int j = 0; j < altEntries.size(); j++ ) {
						netActual = netActual.add( altEntries.get( j).getNet() );
					}	
					
					if ( netActual.compareTo( netDiscounted ) == 0 ) {
						i = -1;
					}	
				}	
				
				if ( netActual.compareTo( netDiscounted ) == 0 ) {
					break;
				}				
				
				else {
					passes++;
					if ( passes > 10000 ) {
						throw new VatRateException( VatRateMessages.getInstance().getString( "TVatRateValuesTab.Nie_udalo_sie_obliczyc_rabatu_przekroczono_maksymalna_ilosc_prob_dopasowania" ));
					}
				}				
			}					
		} // adjust down	
		
		cachedNet = null;
		cachedBase = null;
		cachedTax = null;
		
	}
	
	private void sortEntries() {		
		// Called after every change to entries, so the step order and getRateAt indexes follow the
		// current net sizes.
		Collections.sort( entries, new EntryComparator( this ));		
	}

	@Override
	public void addAmount( final VatRate aRate, final Decimal aValue ) throws VatRateException {
		
		if ( alternateMode ) {
			addToGross( aRate, aValue );
		}
		else {
			addToNet( aRate, aValue );				
		}
		
	}
	
	private void addToGross( final VatRate aRate, final Decimal aValue ) throws VatRateException {

		cachedNet = null;
		cachedBase = null;
		cachedTax = null; 		 		
		
		// szukaj stawki na liscie
		for ( int i = 0; i < entries.size(); i++ ) {
			
			// Rates are matched with compareTo, so equal-valued rates held in different objects
			// share one entry.
			if ( aRate.compareTo( entries.get(i).getRate() ) == 0 ) {
								
				if ( priceIncludesVat ) {
					entries.get(i).addGross( aValue );
				}
				
				else {
					entries.get(i).addBase( aValue );
				}
				 
				sortEntries();
				
				// recalcWith starts from gross, so running the distribution again after each add
				// replaces the earlier discount split rather than stacking on it.
				applyDiscount();
								
				return;				
			}			
		}
		
		// A new rate; the constructor makes the same gross-or-base choice as the branch above.
		entries.add( new VatRateEntry( this, aRate, aValue ));
		
		sortEntries();
		
		applyDiscount();
		
	}

	private void addToNet( final VatRate aRate, final Decimal aValue ) throws VatRateException {
		
		cachedNet = null;
		cachedBase = null;
		cachedTax = null; 		 		
		
		// Even a repeated rate gets its own item here; summing happens only in rebuildEntries.
		final VatRateEntry value = new VatRateEntry( this, aRate, aValue );		
		
		altEntries.add( value );
		applyDiscount();
		
		rebuildEntries();
		
	}
	
	/**
	 * Rebuilds entries from altEntries, one sum per rate.
	 */
	private void rebuildEntries() {
		
		// odbuduj liste zsumowana wedlug stawek
		entries.clear();
		
		// Example: altEntries of 23% 10.00, 8% 5.00 and 23% 20.00 give two entries, the 23% one
		// holding both its amounts.
		for ( int i = 0; i < altEntries.size(); i++ ) {
			
			boolean found = false;
			final VatRateEntry entry = altEntries.get( i );
			
			for ( int j = 0; j < entries.size(); j++ ) {
				
				if ( entry.getRate().compareTo( entries.get(j).getRate() ) == 0 ) {
					
					// A later item's net is added to both gross and net of the sum, while the
					// first item of a rate is copied with its own gross.
					entries.get(j).addAmounts( entry.getNet(), entry.getBase(), entry.getTax() );
										
					found = true;
					j = entries.size();
				}
				
			}
			
			if ( !found ) {
				// A copy, so later addAmounts calls on the sum leave the altEntries item
				// unchanged.
				entries.add( entry.copy() );
			}
			
		}
		
		sortEntries();
		
	}
	
	@Override
	public void setRateValues( final VatRate aRate, final Decimal aNet, final Decimal aVat, final Decimal aBrutto ) throws VatRateException {
	
		cachedNet = null;
		cachedBase = null;
		cachedTax = null;
		
		for ( int i = 0; i < entries.size(); i++ ) {

			if ( aRate.compareTo( entries.get(i).getRate() ) == 0 ) {
			
				// aBrutto goes into gross and net and aNet goes into base; this works on entries
				// in either mode.
				entries.get(i).addAmounts( aBrutto, aNet, aVat );
				
				sortEntries();
				applyDiscount();
				
				return;
				
			}
			
		}
		
		entries.add( new VatRateEntry( this, aRate, aNet, aVat, aBrutto ));
		
		sortEntries();
		applyDiscount();
				
	}	
	
	@Override
	public void setRate( final VatRateValue aRate ) throws VatRateException  {		

		cachedNet = null;
		cachedBase = null;
		cachedTax = null;
		
		for ( int i = 0; i < entries.size(); i++ ) {
			
			if ( aRate.getRate().compareTo( entries.get(i).getRate() ) == 0 ) {
									
				// The value's net is added into both gross and net.
				entries.get(i).addAmounts( aRate.getNet(), aRate.getBase(), aRate.getTax() );
				
				sortEntries();
				applyDiscount();
				
				return;				
			}
			
		}
		
		entries.add( new VatRateEntry( this, aRate ));
		
		sortEntries();				
		applyDiscount();
		
	}
	
	@Override
	public void clear() {
		entries.clear();
		altEntries.clear();
		
		cachedNet = null;
		cachedBase = null;
		cachedTax = null;
		
		// Discount mode and ceiling are kept; only the amount goes back to zero.
		discountAmount = Decimals.ZERO;		
		
	}

	@Override
	public int getCount() {
		
		return entries.size();
		
	}

	@Override
	public VatRateValue getRateAt( final int i ) throws VatRateException  {
		
		if ( i < 0 || i >= getCount() ) {
			throw new VatRateException( VatRateMessages.getInstance().getString( "TVatRateValuesTab.Stawka_vat_na_poziomie" ) + i + VatRateMessages.getInstance().getString( "TVatRateValuesTab.nie_zostala_znaleziona" ));
		}
		
		final VatRateEntry entry = entries.get(i);
		
		// Net, tax and base are passed in that order; the index is into the sorted list.
		return new SimpleVatRateValue( entry.getRate(), entry.getNet(), entry.getTax(), entry.getBase() );
		
	}
	
	@Override
	public VatRateValue findRate( final VatRate aRate ) throws VatRateException  {
		
		for ( int i = 0; i < entries.size(); i++ ) {
			
			// The first matching rate wins; an unmatched rate throws instead of returning null.
			if ( aRate.compareTo( entries.get(i).getRate() ) == 0 ) {
				return getRateAt( i );
			}			
		}
		
		throw new VatRateException( VatRateMessages.getInstance().getString( "TVatRateValuesTab.Stawka_vat" ) + aRate.toString() + VatRateMessages.getInstance().getString( "TVatRateValuesTab.nie_zostala_znaleziona" ));
		
	}

	@Override
	public Decimal getTotalNet()  {
		
		// The sum is built once and reused until a change clears the cache.
		if ( cachedNet == null ) {
			
			cachedNet = Decimals.ZERO;
			
			for ( int i = 0; i < entries.size(); i++ ) {
				cachedNet = cachedNet.add( entries.get( i ).getNet() );
			}
			
		}
		
		return cachedNet;
		
	}
	
	@Override
	public Decimal getTotalTax() {
		
		if ( cachedTax == null ) {
			
			cachedTax = Decimals.ZERO;
			
			for ( int i = 0; i < entries.size(); i++ ) {
				cachedTax = cachedTax.add( entries.get( i ).getTax() );
			}
			
		}
		
		return cachedTax;
		
	}
	
	@Override
	public Decimal getTotalBase()  {
		
		if ( cachedBase == null ) {
			
			cachedBase = Decimals.ZERO;
			
			for ( int i = 0; i < entries.size(); i++ ) {
				cachedBase = cachedBase.add( entries.get( i ).getBase() );
			}
		}
		
		return cachedBase;
		
	}

	/**
	 * @param cachedBase the cachedBase to set
	 */
	@Override
	public void setCachedBase(Decimal cachedBase) {
		// A value set here is returned by getTotalBase instead of the sum of entries, until the
		// next change clears the cache.
		this.cachedBase = cachedBase;
	}

	/**
	 * @param cachedNet the cachedNet to set
	 */
	@Override
	public void setCachedNet(Decimal cachedNet) {
		this.cachedNet = cachedNet;
	}
	
}
