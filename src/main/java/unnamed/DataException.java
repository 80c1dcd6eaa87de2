package unnamed;

/**
 * Wyjatki zawiazane z problemami zwiazanymi z twojej aplikacji
 */
public class DataException extends Exception {
	
	/**
	 * Message-only form; getCause returns null.
	 */
	public DataException( String aMessage ) {
		super( aMessage );
	}
	
	public DataException( String aMessage, Throwable aCause ) {
		super( aMessage, aCause );
	}

}
