/*
 * Static entry points that forward each call unchanged to h0_2 or i0_2 and return the result,
 * adding no logic of their own. Callers get one class for helpers over maps, k8.l_2 pairs and
 * sorted maps, while the behaviour lives in the classes called.
 */
package l8;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;

public final class f0_2 extends j0_2 {

    public static int b(int size) {
        return h0_2.b(size);
    }

    public static <K, V> Map<K, V> c(k8.l_2<? extends K, ? extends V> pair) {
        return h0_2.c(pair);
    }

    public static <K, V> SortedMap<K, V> e(Map<? extends K, ? extends V> map, Comparator<? super K> comparator) {
        return h0_2.e(map, comparator);
    }

    public static <K, V> Map<K, V> f() {
        return i0_2.f();
    }

    public static <K, V> V g(Map<K, ? extends V> map, K key) {
        return i0_2.g(map, key);
    }

    public static Map h(k8.l_2... pairs) {
        return i0_2.h(pairs);
    }

    public static <K, V> Map<K, V> l(Iterable<? extends k8.l_2<? extends K, ? extends V>> pairs) {
        return i0_2.l(pairs);
    }

    public static <K, V> Map<K, V> n(Map<? extends K, ? extends V> map) {
        return i0_2.n(map);
    }

    public static <K, V> Map<K, V> p(Map<? extends K, ? extends V> map) { return i0_2.p(map);
    }
}
