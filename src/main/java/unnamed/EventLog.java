package unnamed;

import java.util.logging.Level;

/**
 * Dziennik zdarzeń: czynności kasjera na stacji paliw.
 */
enum EventLog {
    INSTANCE;

    private final AppLogger logger = new AppLogger("EventLog");

    void log(LogLevel level, LogEvent event, String details) {
        logger.log(Level.INFO, level + " " + event + " " + details);
    }
}
