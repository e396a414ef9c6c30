/*
 * Contract for a named filter that turns a source Bitmap into a result Bitmap.
 */
package imagefilter;

import android.graphics.Bitmap;

public interface ImageFilter {
    String getName();

    Bitmap apply(Bitmap source);
}
