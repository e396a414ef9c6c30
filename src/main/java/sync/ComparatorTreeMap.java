/*
 * A TreeMap whose only constructor takes the comparator, so keys are always ordered by it rather
 * than by their natural order.
 */
package sync;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * A TreeMap ordered by the given comparator.
 */
public class ComparatorTreeMap<K, V> extends TreeMap<K, V> {
    public ComparatorTreeMap(Comparator<? super K> comparator) {
        super(comparator);
    }
}
