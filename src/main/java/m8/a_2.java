/*
 * Static helpers that forward comparing two values, a comparator and choosing between two values
 * to b_2 and c_2.
 */
package m8;

import java.util.Comparator;

public final class a_2 extends d_2 {

  public static <T extends Comparable<?>> int a(T lhs, T rhs) {
    return b_2.a(lhs, rhs);
  }

  public static <T extends Comparable<? super T>> Comparator<T> b() {
    return b_2.b();
  }

  public static <T extends Comparable<? super T>> T c(T first, T second) {
    return c_2.c(first, second);
  }
}
