/*
 * Groups the views of one media frame. The poster, play overlay and double-like overlay are fixed
 * at construction, while two mutable fields, the last tap time and an optional video view, are set
 * and read by callers.
 */
package app.explore;

import android.view.View;

import com.obretia.ride_allinone.view.CustomVideoView;
import com.obretia.ride_allinone.view.WscDoubleClickImageView;

public class MediaViews {

    public final View frame;

    public final WscDoubleClickImageView poster;

    public final View playView;

    public final View doubleLikeView;
    public long lastTapTime;
    public CustomVideoView videoView;

    public MediaViews(View frame, WscDoubleClickImageView poster, View playView, View doubleLikeView) {
        this.frame = frame;

        this.poster = poster;
        this.playView = playView;

        this.doubleLikeView = doubleLikeView;
    }
}
