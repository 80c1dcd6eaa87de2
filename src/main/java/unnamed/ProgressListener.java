package unnamed;

/**
 * Interfejs metody, której nalezy uyc, eby otrzymywac informacje o postêpie
 * eksportu kodów.
 */
public interface ProgressListener {

    /**
     * Wywoływane w kolejnych iteracjach zeksportowanych kodów.
     * 
     * @param aStep numer aktualnie przetwarzanego elementu.
     * @param aSteps liczba wszystkich elementów.
     */
    void onProgress(int aStep, int aSteps);
    
}
