/*
 * Holds shared, reusable TimeInterpolator instances and two float helpers: lerp blends linearly
 * between two values, and interpolateClamped maps a sub-window of an animation fraction onto that
 * blend, holding the endpoints outside the window.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class InterpolatorUtils {

    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();

    public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

    public static final TimeInterpolator fastOutLinearInInterpolator = new FastOutLinearInInterpolator();

    public static final TimeInterpolator linearOutSlowInInterpolator = new LinearOutSlowInInterpolator();

    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();


    /**
     * Interpolates between start and end while fraction runs from startFraction to endFraction;
     * outside that range start or end is returned.
     */
    public static float interpolateClamped(float start, float end, float startFraction, float endFraction, float fraction) {
        if (fraction < startFraction) {
            return start;
        }
        if (fraction > endFraction) {
            return end;
        }
        // Rescales fraction to 0..1 inside the window; e.g. start 0, end 100, window 0.2 to 0.6
        // and fraction 0.4 give t = 0.5, so 50 is returned.
        return lerp(start, end, (fraction - startFraction) / (endFraction - startFraction));
    }


    public static float lerp(float start, float end, float t) {
        // t is not clamped, so t = 1.5 between 0 and 10 yields 15.
        return start + (end - start) * t;
    }

}
