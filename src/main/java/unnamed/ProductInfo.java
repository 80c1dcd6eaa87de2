package unnamed;

/**
 * Interfejs tego typu obiektów słuy dostarczeniu listenerowi
 * informacji o dodanym produkcie.
 */
public interface ProductInfo {
    
    /**
     * Metoda dostarczajaca nazwy produktu.
     */
    String getName();
    
    /// Cena produktu.
    Decimal getPrice();
    
    /// Stawka VAT
    VatRate getRate();
    
    /// Typ produktu
    ProductType getType();
    
    /// Czy produkt jest aktywny.
    boolean isEnabled();
    
    
    /**
     * Zwraca ostatnie zeskanowae ustawienie ilosci.
     */
    Decimal getAmount();

    /**
     * Kod pod którym naley wyszukiw produkt.
     */
    String getCode();
    
}
