package unnamed;

/**
 * Obszar, którego dotyczy wpis dziennika zdarzeń.
 */
enum LogLevel {
    PETROL
}
