package unnamed;

/**
 * Kontekst programu POS: daje dostęp do bieżącej sesji.
 */
public class AppContext {

    private final Session session = new Session();

    public Session getSession() {
        return session;
    }
}
