package unnamed;

/**
 * Pozycja listy porządkowana przez {@link OrderedItemComparator}.
 */
public interface SortableItem {

    int compareTo(SortableItem other) throws MalformedDataException;

    boolean isGroup() throws MalformedDataException;
}
