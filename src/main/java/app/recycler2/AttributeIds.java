/*
 * Holds int constants and three int arrays of fixed values, with no behavior. Several names share
 * a value: styleDefault, styleNone and sizeZero are all 0, and each of styleThree to styleFive
 * equals the size constant with the same number. attrsSingle has one element, attrsGroup six and
 * attrsRange ten.
 */
package app.recycler2;

public final class AttributeIds {
    public static final int styleDefault = 0;
    public static final int styleNone = 0;
    public static final int styleThree = 3;
    public static final int styleFour = 4;
    public static final int styleFive = 5;
    public static final int sizeZero = 0;
    public static final int sizeOne = 1;
    public static final int sizeTwo = 2;
    public static final int sizeThree = 3;
    public static final int sizeFour = 4;
    public static final int sizeFive = 5;
    public static final int sizeSix = 6;
    public static final int sizeSeven = 7;
    public static final int sizeEight = 8;
    public static final int sizeNine = 9;
    public static final int[] attrsSingle = {2130969289};
    public static final int[] attrsGroup = {2130969015, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576};
    public static final int[] attrsRange = {2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332};
}
