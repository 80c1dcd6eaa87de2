/*
 * Checks that OrderedItemComparator sorts items by their own compareTo and returns 0 when
 * compareTo throws MalformedDataException.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OrderedItemComparatorTest {

    record Item(int order) implements SortableItem {
        public int compareTo(SortableItem other) throws MalformedDataException {
            // A negative order on either side makes the comparison throw.
            if (order < 0 || ((Item) other).order < 0) {
                throw new MalformedDataException("Brak kolejności");
            }
            return Integer.compare(order, ((Item) other).order);
        }
        public boolean isGroup() { return false; }
    }

    @SuppressWarnings("unchecked")
    @Test
    void sortsByOwnOrderAndTreatsFailedComparisonAsEqual() {
        List<Item> items = new ArrayList<>(List.of(new Item(3), new Item(1), new Item(2)));
        items.sort(new OrderedItemComparator());
        assertEquals(List.of(new Item(1), new Item(2), new Item(3)), items);
        // -1 makes compareTo throw, so the comparator gives 0 instead of passing the exception on.
        assertEquals(0, new OrderedItemComparator().compare(new Item(-1), new Item(5)));
    }
}
