/*
 * Maps each kotlin.LazyThreadSafetyMode ordinal to a small case number: SYNCHRONIZED to 1,
 * PUBLICATION to 2, NONE to 3. Slots that are not assigned keep the array default 0.
 */
package app.lazy;

public final class LazyModeMap {
    public static final int[] $SwitchMap$kotlin$LazyThreadSafetyMode =
            new int[kotlin.LazyThreadSafetyMode.values().length];

    static {
        $SwitchMap$kotlin$LazyThreadSafetyMode[kotlin.LazyThreadSafetyMode.SYNCHRONIZED.ordinal()] = 1;
        $SwitchMap$kotlin$LazyThreadSafetyMode[kotlin.LazyThreadSafetyMode.PUBLICATION.ordinal()] = 2;
        $SwitchMap$kotlin$LazyThreadSafetyMode[kotlin.LazyThreadSafetyMode.NONE.ordinal()] = 3;
    }
}
