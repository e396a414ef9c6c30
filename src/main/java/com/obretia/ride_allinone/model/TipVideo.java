/*
 * Holds one tip video built from JSON or restored from a Parcel: its conversion state, thumbnail,
 * duration, aspect ratio and the encoded streams listed as TipVideoResource entries. show turns
 * the state label into a ConversionState, which fills a given view. While the video is not ready,
 * that view shows a notice sized to the video height. Once it is ready, the view shows a thumbnail
 * that opens the chosen MP4 stream on click. sameAs compares two instances field by field,
 * including resources in order.
 */
package com.obretia.ride_allinone.model;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.ImageLoader;
import app.prefs.PictureUtils;

import org.json.JSONException;

public class TipVideo implements Parcelable {
    public final long id;
    public final String conversionState;
    public final String thumbnailUrl;
    public final long duration;
    public final TipVideoResource[] resources;
    /**
     * Width divided by height; show divides the screen width by it to size views, and a zero ratio
     * becomes Integer.MAX_VALUE after the int cast.
     */
    public final double aspectRatio;


    public TipVideo(JsonObjectWrapper obj) throws JSONException {
        super();
        this.id = obj.getLong("id");
        this.conversionState = obj.getText("conversion_state");
        this.duration = obj.getLong("duration");
        this.thumbnailUrl = obj.getText("thumbnail_url");
        this.resources = TipVideoResource.parseResources(obj.getJSONArray("resources"));
        // A payload without aspect_ratio_float gets 1.91, wider than tall.
        this.aspectRatio = obj.optDouble("aspect_ratio_float", 1.91);
    }

    public TipVideo(long id, String conversionState, String video_url, long duration, TipVideoResource[] resources, double aspectRatio) {
        super();
        this.id = id;
        this.conversionState = conversionState;
        this.thumbnailUrl = video_url;
        this.duration = duration;
        this.resources = resources;
        this.aspectRatio = aspectRatio;
    }

    /**
     * Elements map in order; a null array gives an empty array, and the first element that fails
     * to parse aborts the whole call with its JSONException.
     */
    public static TipVideo[] parseArray(JsonArrayWrapper arr) throws JSONException {
        if (arr == null) {
            return new TipVideo[0];
        }
        final TipVideo[] res = new TipVideo[arr.length()];
        for (int i = 0; i < arr.length(); i++) {
            res[i] = new TipVideo(arr.getJSONObject(i));
        }
        return res;
    }

    /**
     * Element-wise and order-sensitive, so [a, b] does not match [b, a]. Two null arrays match,
     * one null does not, and an empty array matches only another empty one.
     */
    private boolean resourcesMatch(TipVideoResource[] otherResources) {
        if (this.resources != null && otherResources != null) {
            if (otherResources.length != this.resources.length) {
                return false;
            } else {
                for (int i = 0; i < this.resources.length; i++) {
                    if (!this.resources[i].matches(otherResources[i])) {
                        return false;
                    }
                }
                return true;
            }
        } else {
            return this.resources == null && otherResources == null;
        }
    }

    /**
     * Double.compare makes two NaN ratios equal and 0.0 differ from -0.0, unlike ==.
     */
    public boolean sameAs(TipVideo other) {
        return other != null &&
                id == other.id &&
                TextUtils.equals(conversionState, other.conversionState) &&
                TextUtils.equals(thumbnailUrl, other.thumbnailUrl) &&
                duration == other.duration &&
                (Double.compare(aspectRatio, other.aspectRatio) == 0) &&
                resourcesMatch(other.resources);
    }

    public void show(Activity activity, View view, String screenName, boolean needClick, boolean showFailed, long tipId) {
        ConversionState.fromLabel(conversionState).applyTo(activity, view, screenName, needClick, this, showFailed, tipId);
    }

    private enum ConversionState {
        IN_PROGRESS("in progress", R.string.videoInProcess),
        READY("ready", R.string.ok),
        FAILED("failed", R.string.videoProcessingFailed);

        public final String label;
        public final int messageResId;

        /**
         * Case-sensitive scan over the three labels; null or an unknown label such as "Ready"
         * falls back to IN_PROGRESS.
         */
        static ConversionState fromLabel(String label) {
            ConversionState result = IN_PROGRESS;
            for (ConversionState state : ConversionState.values()) {
                if (state.label.equals(label)) {
                    result = state;
                    break;
                }
            }
            return result;
        }

        ConversionState(String label, int messageResId) {
            this.label = label;
            this.messageResId = messageResId;
        }

        void applyTo(final Activity activity, View view, final String screenName, final boolean needClick, final TipVideo video, boolean showFailed, final long tipId) {
            if (view == null || activity == null || video == null) {
                return;
            }
            final TextView message = (TextView) view.findViewById(R.id.tipMainConversionStateMessage);
            final int screenWidth = AppUtils.getScreenSize(activity).width;
            // Height that keeps the video's ratio at full screen width, e.g. 1080 / 1.91 = 565.4,
            // truncated to 565.
            final int height = (int) (screenWidth / video.aspectRatio);
            switch (this) {
                case IN_PROGRESS:
                case FAILED:
                    // IN_PROGRESS is shown whenever the message view exists; FAILED also needs
                    // showFailed from the caller.
                    boolean show = message != null && (this != FAILED || showFailed);
                    view.setVisibility(show ? View.VISIBLE : View.GONE);
                    if (show) {
                        message.setText(messageResId);
                        message.getLayoutParams().height = height;
                        message.setVisibility(View.VISIBLE);
                    }
                    break;
                case READY:
                    // Screen width 1080 gives "720p", 600 gives "480p", 400 gives "360p".
                    String targetResolution = screenWidth >= 720 ? "720p" : (screenWidth >= 480 ? "480p" : "360p");
                    String url = null;
                    if (video.resources != null) {
                        // Each mp4-h264 entry overwrites url, and the loop stops at one with the
                        // target resolution. If none has it, the last mp4-h264 wins: for target
                        // "480p" and [mp4 360p, mp4 720p, webm 480p], url is the 720p one.
                        for (TipVideoResource un : video.resources) {
                            if ("mp4-h264".equalsIgnoreCase(un.format)) {
                                url = un.videoUrl;
                                if (targetResolution.equals(un.resolution)) {
                                    break;
                                }
                            }
                        }
                    }
                    // A clickable tile without a URL is hidden; with needClick false the thumbnail
                    // still shows, since nothing opens a URL.
                    if ((url == null || url.equals("")) && needClick) {
                        view.setVisibility(View.GONE);
                        return;
                    }

                    view.setVisibility(View.VISIBLE);
                    if (message != null) {
                        message.setVisibility(View.GONE);
                    }
                    if (needClick) {
                        final String videoUrl = url;
                        view.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onClicked(View view) {
                                // Each click sends two events, one keyed by screen and one by tip
                                // id, before the player opens.
                                Analytics.trackEvent(
                                        AnalyticsCategory.TRICKS,
                                        "Play preview : Screen",
                                        screenName
                                );

                                Analytics.trackEvent(
                                        AnalyticsCategory.TRICKS,
                                        "Tip : Play video",
                                        Long.toString(tipId)
                                );
                                // open video
                                Navigator.openVideo(videoUrl, ScreenName.TIP_VIDEO, activity);
                            }
                        });
                    }
                    ImageView iv = (ImageView) view.findViewById(R.id.tipMainVideoIv);
                    iv.getLayoutParams().height = height;
                    view.setVisibility(View.VISIBLE);
                    view.getLayoutParams().height = iv.getLayoutParams().height;
                    // The thumbnail URL is scaled to the large size at the video's ratio and a
                    // fixed overlay segment is appended; R.drawable.empty shows until it loads.
                    ImageLoader.load(activity,
                            PictureUtils.scaleUrlWithRatio(video.thumbnailUrl, activity, PictureUtils.PictureSize.LARGE, video.aspectRatio) + "-/overlay/7a4774b4-8e45-4522-889b-949d0e26050c/200px200p/50p/",
                            iv,
                            R.drawable.empty);
                    break;
            }
        }
    }

    public static final Creator<TipVideo> CREATOR = new Creator<TipVideo>() {
        @Override
        public TipVideo createFromParcel(Parcel in) {
            return new TipVideo(in);
        }

        @Override
        public TipVideo[] newArray(int size) {
            return new TipVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order, so a new field must be added at the
        // same place in both.
        dest.writeLong(this.id);
        dest.writeString(this.conversionState);
        dest.writeString(this.thumbnailUrl);
        dest.writeLong(this.duration);
        dest.writeTypedArray(this.resources, flags);
        dest.writeDouble(this.aspectRatio);
    }

    protected TipVideo(Parcel in) {
        this.id = in.readLong();
        this.conversionState = in.readString();
        this.thumbnailUrl = in.readString();
        this.duration = in.readLong();
        // A null array written by writeTypedArray comes back null, which resourcesMatch equates
        // only with null.
        this.resources = in.createTypedArray(TipVideoResource.CREATOR);
        this.aspectRatio = in.readDouble();
    }
}
