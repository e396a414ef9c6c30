/*
 * Picks a pixel size for images and appends a scale-and-crop transform to matching picture URLs
 * before handing them to ImageLoader. The width is the picSide integer resource divided by the
 * PictureSize divisor, and the height divides that width by the aspect ratio.
 */
package app.prefs;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.R;

public class PictureUtils {

  public enum PictureSize {
    LARGE(1),
    MEDIUM(3),
    SMALL(6);

    public final int divisor;

    PictureSize(int sizeDivisor) {
      divisor = sizeDivisor;
    }
  }

  public static String scaleUrl(String pictureUrl, Context context, PictureSize size) {
    return scaleUrlWithRatio(pictureUrl, context, size, 1.0);
  }

  public static String scaleUrlWithRatio(String pictureUrl,
                                         Context context,
                                         PictureSize size,
                                         double aspectRatio) {
    // Null URLs and URLs without care pass through unchanged. With a picSide of 600, MEDIUM and a
    // ratio of 1.5, the suffix is -/scale_crop/200x133/center/.
    if (pictureUrl != null &&pictureUrl.contains("care")) {
      int pictureSide = getPictureSide(context, size);
      return pictureUrl + "-/scale_crop/" + pictureSide + "x" + (int)(pictureSide / aspectRatio) + "/center/";
    }
    return pictureUrl;
  }

  public static int getPictureSide(Context context, PictureSize size) {
    int screenSide = context.getResources().getInteger(R.integer.picSide);
    return screenSide / size.divisor;
  }

  public static void loadPicture(String url, Fragment fragment, ImageView target) {
    loadPictureWithPlaceholder(url, fragment, target, R.drawable.rider_default);
  }

  public static void loadPictureWithPlaceholder(String url, Fragment fragment, ImageView target, int placeholderId) {
    loadPictureWithSize(url, fragment, PictureSize.SMALL, target, placeholderId, true);
  }
  public static void loadPictureWithSize(String url, Fragment fragment, PictureSize size, ImageView target, int placeholderId, boolean isCircle) {
    // A null URL becomes empty, and nothing loads while the fragment has no activity.
    if (url == null) {
      url = "";
    }
    FragmentActivity parentActivity;
    String scaledUrl;
    parentActivity = fragment.getActivity();
    if (parentActivity != null) {
      scaledUrl = url.contains("ucare") ? scaleUrl(url, parentActivity, size) : url;
      ImageLoader.load(fragment, scaledUrl, target, placeholderId, isCircle);
    }
  }
}
