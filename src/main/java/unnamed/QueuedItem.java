/*
 * Immutable record of a code waiting in an ItemQueue, with its ProductInfo and ItemProcessor fixed
 * at construction.
 */
package unnamed;

/**
 * Kod czekający w kolejce na przetworzenie.
 */
class QueuedItem {

    final ItemQueue queue;
    final String code;
    final ProductInfo product;
    final ItemProcessor processor;

    QueuedItem(ItemQueue queue, String code, ProductInfo product, ItemProcessor processor) {
        this.queue = queue;
        this.code = code;
        this.product = product;
        this.processor = processor;
    }
}
