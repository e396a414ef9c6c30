/*
 * Text span that measures and draws text in a font loaded from the app's assets folder fonts,
 * keeping loaded typefaces in a static cache shared by all spans.
 */
package app.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class CustomTypefaceSpan extends MetricAffectingSpan {
    private Typeface typeface;
    /**
     * Holds up to 12 typefaces keyed by the name passed in; past that the least recently used one
     * is dropped and is loaded again on its next use.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);
    
    public CustomTypefaceSpan(Context context, String typefaceName) {
        this.typeface = typefaceCache.get(typefaceName);
        if (typeface == null) {
            // Loads through the application context from the path fonts/<name>.
            this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(this.typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Uses the same settings as updateDrawState, so the measured width matches what is drawn.
        tp.setTypeface(this.typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
