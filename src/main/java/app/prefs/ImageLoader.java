package app.prefs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads remote pictures into image views through Glide, with a placeholder shown while loading and
 * on failure, optionally cropped to a circle, optionally telling a listener once the picture is in.
 */
public class ImageLoader {

    /** A missing URL ("", "null") loads nothing, so the placeholder stays. */
    public static String resolveUrl(String url) {
        return url == null || url.isEmpty() || "null".equals(url) ? null : url;
    }

    public static void load(Fragment fragment, String url, ImageView target, int placeholder) {
        load(fragment, url, target, placeholder, false, null);
    }

    public static void load(Fragment fragment, String url, ImageView target, int placeholder, boolean circle) {
        load(fragment, url, target, placeholder, circle, null);
    }

    /** Nothing is loaded once the fragment has left its activity. */
    public static void load(Fragment fragment, String url, ImageView target, int placeholder, boolean circle, Runnable onLoaded) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        into(Glide.with(fragment), url, target, placeholder, circle, onLoaded);
    }

    public static void load(Activity activity, String url, ImageView target, int placeholder) {
        load(activity, url, target, placeholder, false);
    }

    public static void load(Activity activity, String url, ImageView target, int placeholder, boolean circle) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        into(Glide.with(activity), url, target, placeholder, circle, null);
    }

    private static void into(RequestManager requests, String url, ImageView target, int placeholder, boolean circle, final Runnable onLoaded) {
        RequestOptions options = RequestOptions.placeholderOf(placeholder).error(placeholder);
        if (circle) {
            options = options.circleCrop();
        }
        requests.load(resolveUrl(url)).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> t, DataSource dataSource, boolean isFirstResource) {
                if (onLoaded != null) {
                    onLoaded.run();
                }
                return false;
            }
        }).into(target);
    }
}
