/*
 * A VideoView that, once a double-click callback is set, sends every touch through a
 * GestureDetector built on WscRelativeLayout.DoubleTaps. That listener passes double taps to the
 * callback and confirmed single taps to the click listener stored here.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * Video view of a feed card: a double tap goes to the double-click callback, a single tap to the
 * click listener.
 */
public class CustomVideoView extends VideoView {

    private GestureDetector gestureDetector;
    /**
     * Package-private so DoubleTaps can read it. It is the listener the detector calls on a
     * confirmed single tap.
     */
    OnClickListener clickListener;

    public CustomVideoView(Context context) {
        super(context);
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once a detector exists the base touch handling is skipped, so clicks reach the listener
        // only through the detector's single-tap confirmation.
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        // The listener also goes to the base view, so clicks work before a double-click callback
        // is set.
        super.setOnClickListener(l);
    }

    public void setOnDoubleClickListener(WscRelativeLayout.DoubleClickCallback callback) {
        // Each call replaces the detector, and the callback can be changed only this way.
        gestureDetector = new GestureDetector(getContext(), new WscRelativeLayout.DoubleTaps(this, callback));
    }
}
