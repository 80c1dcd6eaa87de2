package unnamed;

import java.util.logging.Level;

/**
 * Dziennik modułu: wpisy z przedrostkiem modułu trafiają do dziennika programu, a bez niego do
 * dziennika o nazwie modułu.
 */
class LoggerFactory {

    static AppLogger create(String module, AppLogger parent) {
        if (parent == null) return new AppLogger(module);
        return new AppLogger(module) {
            @Override
            public void log(Level level, String message) {
                parent.log(level, module + ": " + message);
            }

            @Override
            public void log(Level level, String message, Throwable error) {
                parent.log(level, module + ": " + message, error);
            }
        };
    }
}
