/*
 * Logs communication errors through an optional AppLogger; both methods do nothing when the logger
 * is null, so callers need no null check.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Zapis błędów komunikacji ze sterownikiem stacji paliw.
 */
class ErrorLog {

    static final String NO_RESPONSE_MESSAGE = "Brak odpowiedzi z serwera";

    static void log(AppLogger logger, Level level, String message) {
        if (logger != null) logger.log(level, message);
    }

    static void log(AppLogger logger, Level level, String message, Throwable error) {
        if (logger != null) logger.log(level, message, error);
    }
}
