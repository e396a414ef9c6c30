/*
 * Static helpers that set an image resource, a font weight chosen by name, or a color resource on
 * Android views.
 */
package app.databinding.font;

import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import app.fonts.FontManager;
import app.prefs.AppUtils;

public class ViewUtils {
    public static void setImage(ImageView view, int image) {
        view.setImageResource(image);
    }

    public static void setSearchTextFont(SearchView view, String weight) {
        // Looks up the platform search field's text view by resource name at run time. If no such
        // view is found, the font is left unchanged.
        TextView tv = view.findViewById(view.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null));
        if(tv != null) {
            setFontWeight(tv, weight);
        }
    }
    public static void setFontWeight(TextView view, String weight) {
        // A null weight throws NullPointerException, because a String switch calls hashCode.
        // Unknown names fall back to the regular font, and "extra" selects extra bold.
        switch (weight) {
            case "semibold":
                view.setTypeface(FontManager.getSemiboldFont());
                break;
            case "regular":
                view.setTypeface(FontManager.getRegularFont());
                break;
            case "bold":
                view.setTypeface(FontManager.getBoldFont());
                break;
            case "extra":
                view.setTypeface(FontManager.getExtraBoldFont());
                break;
            case "black":
                view.setTypeface(FontManager.getBlackFont());
                break;
            case "light":
                view.setTypeface(FontManager.getLightFont());
                break;
            default:
                view.setTypeface(FontManager.getRegularFont());
        }
    }

    public static void setTextColorRes(TextView view, int color) {
        // color is a resource id, which AppUtils resolves to a color value using the view's
        // context.
        view.setTextColor(AppUtils.getColorCompat(view.getContext(), color));
    }
}
