package unnamed;

/**
 * Factory tworzaca obiekty implementjace interfejs {@link DataCollector}.
 */
public class DataCollectorFactory {
	
    /**
     * Each call starts a new worker thread for the returned collector.
     */
    public static DataCollector create( ProductSource aProductSource, boolean aMergeQuantity ) {        
        return new VirtualDataCollector( aProductSource, aMergeQuantity );        
    }

}
