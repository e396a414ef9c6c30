/*
 * Holds four fixed int constants under numbered names; the class has no methods.
 */
package app.recycler2;

public final class LayoutResourceIds {
    public static final int resourceIdOne = 2131492905;
    public static final int resourceIdTwo = 2131492970;
    public static final int resourceIdThree = 2131493176;
    public static final int resourceIdFour = 2131493182;
}
