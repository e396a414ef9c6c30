/*
 * Sets a view's top margin from a binding expression, rounding the float so that 7.5 becomes 8.
 * The parent's layout params must be MarginLayoutParams or the cast throws.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;

/** Binding adapter for a view's top margin (in pixels). */
public class MarginAdapter {
    public static void setTopMargin(View view, float topMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = Math.round(topMargin);
        view.setLayoutParams(params);
    }
}
