/*
 * Hands out the app's typefaces, loading each font file from assets once and serving later calls
 * from a static map keyed by asset path.
 */
package app.fonts;

import android.graphics.Typeface;

import com.obretia.ride_allinone.RidersApplication;

import java.util.HashMap;
import java.util.Map;

public class FontManager {
    private static final Map<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getBlackFont() {
        return loadFont("fonts/proximanova_black.otf");
    }

    public static Typeface getBoldFont() {
        return loadFont("fonts/proximanova_bold.otf");
    }

    public static Typeface getExtraBoldFont() {
        return loadFont("fonts/proximanova_extrabold.otf");
    }

    public static Typeface getLightFont() {
        return loadFont("fonts/proximanova_light.otf");
    }

    public static Typeface getRegularFont() {
        return loadFont("fonts/proximanova_reg.otf");
    }

    public static Typeface getSemiboldFont() {
        return loadFont("fonts/proximanova_semibold.otf");
    }

    /**
     * The first call for a path loads it through the application instance's assets and stores it;
     * later calls return that same Typeface object. Entries are never removed, so loaded fonts
     * stay in the map for the life of the process.
     */
    private static Typeface loadFont(String path) {
        Typeface font = fontCache.get(path);
        if (font == null) {
            font = Typeface.createFromAsset(RidersApplication.getInstance().getAssets(), path);
            fontCache.put(path, font);
        }
        return font;
    }
}
