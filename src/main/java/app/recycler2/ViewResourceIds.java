/*
 * Holds two fixed int constants; BaseHolder looks up a view by resourceIdFirst.
 */
package app.recycler2;

public final class ViewResourceIds {
    public static final int resourceIdFirst = 2131231261;
    public static final int resourceIdSecond = 2131231262;
}
