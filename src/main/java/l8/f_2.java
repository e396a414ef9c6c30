/*
 * Static facade that forwards every call, with the same arguments, to j_2 or i_2 and returns what
 * they return. It groups helpers over object and primitive arrays: some return an element, some
 * build a List, Set or Iterable, some copy or fill ranges, and some join contents into a string or
 * Appendable. Because the methods are static, the j_2 superclass methods are reached by explicit
 * qualification rather than by overriding. The class keeps no state.
 */
package l8;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class f_2 extends j_2 {

    /**
     * Element-returning forwards such as I, M, N, t and u hand the array straight to j_2, so any
     * rule for an empty array is whatever j_2 applies.
     */
    public static <T> T I(T[] array) {
        return j_2.I(array);
    }

    public static <T, R> List<R> K(T[] array, u8.l_2<? super T, ? extends R> transform) {
        return j_2.K(array, transform);
    }

    public static char L(char[] array) {
        return j_2.L(array);
    }

    public static <T> T M(T[] array) { return j_2.M(array); }

    public static <T> T N(T[] array) { return j_2.N(array); }

    public static <T> List<T> X(T[] array) { return j_2.X(array); }

    public static <T> List<T> g0(T[] array) { return j_2.g0(array); }

    /**
     * c and b go to i_2 rather than j_2; the target class is the only thing that differs between
     * these forwards.
     */
    public static <T> List<T> c(T[] array) { return i_2.c( array); }

    public static List<Integer> b(int[] array) { return i_2.b(array); }

    public static <T> Iterable<a0_2<T>> k0(T[] array) { return j_2.k0(array); }


    /**
     * fromIndex and toIndex pass through unchecked here, so any bounds validation happens in i_2.
     */
    public static <T> T[] i(T[] source, int fromIndex, int toIndex) { return i_2.i(source, fromIndex, toIndex); }

    public static <T> void j(T[] array, T element, int fromIndex, int toIndex) { i_2.j(array, element, fromIndex, toIndex); }




    public static List<Character> S(char[] array) { return j_2.S(array); }

    /**
     * The mask and handler parameters are passed through untouched alongside the other arguments;
     * this class never inspects them.
     */
    public static Object[] g(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object handler) { return i_2.g(array, destination, destinationOffset, startIndex, endIndex, mask, handler); }



    public static <T, R> List<k8.l_2<T, R>> l0(T[] array, R[] other) { return j_2.l0(array, other); }

    public static List<Byte> R(byte[] array) { return j_2.R(array); }

    public static byte[] h(byte[] source, int fromIndex, int toIndex) { return i_2.h(source, fromIndex, toIndex); }

    public static byte[] d(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex) { return i_2.d(array, destination, destinationOffset, startIndex, endIndex); }

    public static List<Double> T(double[] array) { return j_2.T(array); }

    public static List<Float> U(float[] array) { return j_2.U(array); }

    public static List<Integer> V(int[] array) { return j_2.V(array); }

    public static List<Long> W(long[] array) { return j_2.W(array); }

    public static List<Short> Y(short[] array) { return j_2.Y(array); }

    public static List<Boolean> Z(boolean[] array) { return j_2.Z(array); }

    public static <T> Set<T> j0(T[] array) { return j_2.j0(array); }

    public static Integer y(int[] array, int index) { return j_2.y(array, index); }

    public static byte[] f(byte[] array, byte[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object handler) {
        return i_2.f(array,  destination,  destinationOffset, startIndex,  endIndex,  mask,  handler);
    }

    public static <T> int x(T[] array) { return j_2.x(array); }

    public static <T> Iterable<T> n(T[] array) { return j_2.n(array); }

    public static <T> jb.h_2<T> o(T[] array) { return j_2.o(array); }




    public static <T> int A(T[] array, T element) { return j_2.A(array, element); }

    /**
     * The join forwards G and H share one parameter order: separator, prefix, postfix, limit,
     * truncated text and a u8.l_2 transform, then mask and handler.
     */
    public static String G(byte[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated,
                                      u8.l_2 transform, int mask, Object handler) { return j_2.G(array, separator, prefix, postfix, limit, truncated, transform, mask, handler);
}

    public static <T> boolean q(T[] array, T element) { return j_2.q(array, element); }


    public static <T> T t(T[] array) { return j_2.t(array); }



    public static <T> T u(T[] array) { return j_2.u(array); }



    public static <T> a9.c_2 v(T[] array) { return j_2.v(array); }




    /**
     * k returns nothing, so its only effect is whatever i_2.k does to the given array.
     */
    public static void k(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object handler) {
        i_2.k(array,  element, fromIndex, toIndex, mask, handler);
    }

    public static <T> List<T> P(T[] array,  Comparator<? super T> comparator) { 
        return j_2.P(array,  comparator);
      
    }

    public static String H(Object[] array, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated,
                                      u8.l_2 transform, int mask, Object handler) { return j_2.H(array, separator, prefix, postfix, limit, truncated, transform, mask, handler);
    }

    /**
     * D takes an Appendable buffer ahead of the join parameters and returns what j_2.D returns.
     */
    public static Appendable D(Object[] array, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit,
                                    CharSequence truncated, u8.l_2 transform, int mask, Object handler) { return j_2.D(array,  buffer, separator, prefix, postfix, limit, truncated,  transform, mask, handler);
    }
}
