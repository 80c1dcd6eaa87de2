package unnamed;

/**
 * Odbiorca zdarzeń przesyłanych przez sterownik stacji paliw (np. "Sale", "Mode").
 */
interface EventListener {

    void onEvent(String event, JsonObject data);
}
