/*
 * Orders SortableItem objects. When grouping is enabled, group items come ahead of non-group
 * items; otherwise the items' own compareTo decides.
 */
package unnamed;

import java.util.Comparator;

public class OrderedItemComparator implements Comparator {
    private boolean groupingEnabled = false;

    public int compareOrdered(SortableItem o1, SortableItem o2)
    {
        try
        {
            if (!groupingEnabled)
                return o1.compareTo(o2);

            // With grouping on, two groups tie at 0, a group against a non-group gives -1 (or +1
            // the other way round), and two non-groups use compareTo.
            if (o1.isGroup() && o2.isGroup())
                return 0;

            if (o1.isGroup() && !o2.isGroup())
                return -1;

            if (!o1.isGroup() && o2.isGroup())
                return +1;

            return (o1.compareTo(o2));
        }
        catch (MalformedDataException ex)
        {
            // a failed comparison counts as equal
            ex.printStackTrace();
            return 0;
        }
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        // Both arguments are cast, so a non-SortableItem throws ClassCastException.
        return compareOrdered((SortableItem)o1, (SortableItem)o2);
    }
}
