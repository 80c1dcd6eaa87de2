package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Sesja stanowiska: jej ustawienia i słuchacze zmian tych ustawień.
 */
public class Session {

    private final SessionSettings settings = new SessionSettings();

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    public SessionSettings getSettings() {
        return settings;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Powiadamia słuchaczy, że ustawienia sesji się zmieniły.
     */
    public void notifyChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listeners) {
            listener.stateChanged(event);
        }
    }
}
