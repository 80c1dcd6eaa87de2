package unnamed;

/**
 * Zdarzenia obsługi stacji paliw zapisywane w dzienniku zdarzeń.
 */
enum LogEvent {
    RELEASE_ALL,
    AUTHORIZE_DISPENSER,
    STOP_ALL,
    STOP_DISPENSER,
    RESUME_DISPENSER,
    FINISH_DISPENSER,
    FREE_SALE,
    SET_DISPENSER,
    PAUSE_DISPENSER,
    UNBOOK_POS,
    BOOK_SALE,
    SCAN_BARCODE,
    CHANGE_PYLON_PRICES
}
