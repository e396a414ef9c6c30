/*
 * Static shortcuts that forward set-building calls unchanged to n0_2, m0_2 or o0_2 and return
 * their results. c is declared to return a LinkedHashSet; the other methods return a plain Set.
 */
package l8;

import java.util.LinkedHashSet;
import java.util.Set;

public final class l0_2 extends o0_2 {

    public static <T> Set<T> b() { return n0_2.b(); }

    public static <T> Set<T> a(T element) { return m0_2.a(element); }

    public static <T> LinkedHashSet<T> c(T... elements) { return n0_2.c(elements); }

    public static <T> Set<T> e(T... elements) { return n0_2.e(elements); }

    public static <T> Set<T> g(Set<? extends T> set, Iterable<? extends T> elements) {
        return o0_2.g(set, elements);
    }

    public static <T> Set<T> f(Set<? extends T> set, Iterable<? extends T> elements) {
        return o0_2.f(set, elements);
    }

    public static <T> Set<T> h(Set<? extends T> set, T element) {
        return o0_2.h(set, element);
    }

}
