/*
 * Tests the collector made by DataCollectorFactory, which looks each enqueued code up in a
 * ProductSource, passes it to an ItemProcessor in the background and stores the quantity returned.
 * The source, processor and listener all log to the shared events list, so a test can compare the
 * exact order of processing, adding and size changes. collect enqueues codes and then polls until
 * the collector is idle and enough events have come. Its flag chooses whether a repeated code
 * merges into its stored item or is kept as a new one.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class VirtualDataCollectorTest {

    /**
     * A minimal product: price and amount of one, no rate or type, and the name supplied by
     * source.
     */
    static class Product implements ProductInfo {
        final String code, name;
        Product(String code, String name) { this.code = code; this.name = name; }
        public String getName() { return name; }
        public Decimal getPrice() { return Decimals.ONE; }
        public VatRate getRate() { return null; }
        public ProductType getType() { return null; }
        public boolean isEnabled() { return true; }
        public Decimal getAmount() { return Decimals.ONE; }
        public String getCode() { return code; }
    }

    final List<String> events = new ArrayList<>();

    /**
     * Code 000 makes the lookup throw, 999 finds no product, and any other code gives one product
     * named "Towar <code>".
     */
    final ProductSource source = code -> {
        if (code.equals("000")) {
            throw new CollectorException("Nieznany kod " + code);
        }
        return code.equals("999") ? new ProductInfo[0] : new ProductInfo[] { new Product(code, "Towar " + code) };
    };

    /** Returns the quantity already held plus one, or null / an error for the codes 111 / 222. */
    final ItemProcessor processor = new ItemProcessor() {
        // The amount passed in is the quantity already held for the code, 0 the first time. When
        // merging, the returned ONE is added to it, so a second 590 ends at 2. 111 gives null, and
        // 222 throws before anything is logged.
        public Decimal process(String code, ProductInfo product, Decimal amount) throws CollectorException {
            if (code.equals("222")) {
                throw new CollectorException("Zła ilość");
            }
            events.add("process " + code + " " + amount);
            return code.equals("111") ? null : Decimals.ONE;
        }
        public void onError(String message) { events.add("error " + message); }
    };

    DataCollector collect(boolean merge, String... codes) throws Exception {
        DataCollector collector = DataCollectorFactory.create(source, merge);
        collector.addListener(new CollectorListener() {
            public void onItemAdded(String key, ProductInfo value, Decimal amount) { events.add("added " + key); }
            public void onSizeChanged(int size) { events.add("size " + size); }
        });
        for (String code : codes) {
            collector.enqueue(code, processor);
        }
        // Waits until the collector is idle and at least two events per code have arrived. waitFor
        // gives up without failing after about 5 s (500 × 10 ms) and leaves the assertions to
        // report.
        waitFor(() -> !collector.isBusy() && events.size() >= 2 * codes.length);
        return collector;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    void mergesDuplicatesAndTellsListeners() throws Exception {
        DataCollector collector = collect(true, "590", "591", "590");
        assertEquals(2, collector.size());
        CollectedItem item = collector.getItem(0);
        assertEquals("590", item.getCode());
        assertEquals("Towar 590", item.getName());
        // The merged 590 holds 1 + 1 = 2. The repeat fires "added" but no size event, because the
        // count stays at 2.
        assertEquals("2", item.getQuantity().toString());
        assertEquals(List.of("process 590 0", "added 590", "size 1", "process 591 0", "added 591", "size 2",
                "process 590 1", "added 590"), events.subList(0, 8));

        // An item taken off the queue keeps the collector busy until it is stored.
        CountDownLatch started = new CountDownLatch(1);
        Semaphore release = new Semaphore(0);
        // After counting the latch down, this processor blocks on the semaphore, so isBusy is
        // checked while the item is between the queue and the store.
        collector.enqueue("593", new ItemProcessor() {
            public Decimal process(String code, ProductInfo product, Decimal amount) {
                started.countDown();
                release.acquireUninterruptibly();
                return Decimals.ONE;
            }
            public void onError(String message) { }
        });
        started.await();
        assertTrue(collector.isBusy());
        release.release();
        waitFor(() -> !collector.isBusy());
        assertEquals(3, collector.size());
    }

    @Test
    void keepsDuplicatesWithoutMerging() throws Exception {
        DataCollector collector = collect(false, "590", "590");
        assertEquals(2, collector.size());
        // Without merging, the second 590 is still given the held amount 1 but is stored as a new
        // item, and the size grows to 2.
        assertEquals(List.of("process 590 0", "added 590", "size 1", "process 590 1", "added 590", "size 2"), events);
    }

    @Test
    void processorFailuresReachOnErrorAndStoreNothing() throws Exception {
        DataCollector collector = collect(true, "111", "222");
        assertEquals(0, collector.size());
        // A null quantity reaches onError with the collector's own message, and a thrown exception
        // with the processor's message. Neither case stores an item.
        assertEquals(List.of("process 111 0", "error Zwracana ilość nie może być null", "error Zła ilość"), events);
    }

    @Test
    void unknownCodesAreRefused() {
        DataCollector collector = DataCollectorFactory.create(source, true);
        // enqueue looks the code up at once. The source's exception comes out of enqueue
        // unchanged, and an empty result gives the collector's own message.
        assertEquals("Nieznany kod 000", assertThrows(CollectorException.class, () -> collector.enqueue("000", processor)).getMessage());
        assertEquals("Błąd podczas dodawania produktu do kolejki",
                assertThrows(CollectorException.class, () -> collector.enqueue("999", processor)).getMessage());
    }

    @Test
    void browsesAndRemovesItems() throws Exception {
        DataCollector collector = collect(false, "590", "591", "592");
        // Removing index 1 moves 592 down to index 1 and fires a size event. Index 2 is then past
        // the end, and -1 is refused as well.
        collector.removeItem(1);
        assertEquals(2, collector.size());
        assertEquals("592", collector.getItem(1).getCode());
        assertEquals("size 2", events.get(events.size() - 1));
        assertEquals("Indeks spoza zakresu: 2", assertThrows(CollectorException.class, () -> collector.getItem(2)).getMessage());
        assertThrows(CollectorException.class, () -> collector.removeItem(-1));
    }

    @Test
    void exportsAllItemsWithProgress() throws Exception {
        DataCollector collector = collect(true, "590", "591", "590");
        List<String> rows = new ArrayList<>();
        collector.exportAll(new DataExporter() {
            public void exportRow(String code, String product, Decimal quantity) { rows.add(code + " " + product + " " + quantity); }
            public void finish() { rows.add("finish"); }
        }, (step, steps) -> rows.add(step + "/" + steps));
        // Progress comes before each row, counting from 1 up to the item count, and finish comes
        // after the last row. A null exporter is refused.
        assertEquals(List.of("1/2", "590 Towar 590 2", "2/2", "591 Towar 591 1", "finish"), rows);
        assertEquals("Obiekt eksportera nie może być null",
                assertThrows(CollectorException.class, () -> collector.exportAll(null, null)).getMessage());
    }
}
