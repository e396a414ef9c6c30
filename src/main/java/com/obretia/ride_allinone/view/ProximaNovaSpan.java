package com.obretia.ride_allinone.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Instances of this class represent a font to be applied to anything that supports {@link TextPaint}. Provides simple font-fallback emulation, and
 * inheritable font styles.
 */
public class ProximaNovaSpan extends TypefaceSpan {
    private final Typeface typeface;

    /**
     * Create a new instance of this span with the given font.
     *
     * @param typeface the font to apply.
     */
    public ProximaNovaSpan(final Typeface typeface) {
        // The family name passed to super is unused, because both update methods apply the
        // typeface directly.
        super("default");
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyFont(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyFont(paint, typeface);
    }

    /**
     * Apply the given font to the given {@link Paint}. Will apply bold/italic to the paint if the provided {@link Typeface} is not already bold/italic.
     *
     * @param paint the paint to apply the font to.
     * @param tf the typeface to apply.
     */
    private static void applyFont(final Paint paint, final Typeface tf) {
        // Fake bold/italic text if the provided typeface is not available. This "inherits" styles from parent spans.
        final Typeface old = paint.getTypeface();
        final int ofs = (old == null) ? Typeface.NORMAL : old.getStyle();
        // need holds the styles the old typeface has and tf lacks. E.g. an old BOLD_ITALIC (3)
        // under tf BOLD (1) gives ITALIC (2), so only italic is faked. A null old typeface asks
        // for nothing.
        final int need = ofs & ~tf.getStyle();
        if ((need & Typeface.BOLD) != 0) {
            // Fake styles are only switched on here, never off.
            paint.setFakeBoldText(true);
        }
        if ((need & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right, imitating italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }
}
