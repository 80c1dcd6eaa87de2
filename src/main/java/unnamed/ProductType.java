package unnamed;

/**
 * Rodzaj produktu podawany przez źródło produktów.
 */
public interface ProductType {
}
