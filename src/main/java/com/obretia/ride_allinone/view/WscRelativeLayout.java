/*
 * A RelativeLayout that, after setOnDoubleClickListener, passes every touch to a GestureDetector
 * instead of the default handling. The nested DoubleTaps listener is shared with CustomVideoView.
 * It calls the callback on a double tap, and on a confirmed single tap it reads the click listener
 * stored by whichever of the two views it serves. setOnClickListener keeps that listener in a
 * field because the default click path no longer runs once a detector is installed.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Relative layout that tells single taps from double taps once setOnDoubleClickListener has been
 * called, like WscDoubleClickImageView.
 */
public class WscRelativeLayout extends RelativeLayout {

    /**
     * Called on a double tap by DoubleTaps.
     */
    public interface DoubleClickCallback {
        void onDoubleClick();
    }

    private GestureDetector gestureDetector;
    /**
     * Kept so that DoubleTaps can reach the listener, which the base view does not expose.
     */
    private OnClickListener clickListener;

    public WscRelativeLayout(Context context) {
        super(context);
    }

    public WscRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a detector the layout handles touches as usual. With one, the base click
        // handling never sees the events.
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        // The listener also goes to the base layout, so plain clicks work until a double-click
        // callback is set.
        super.setOnClickListener(l);
    }

    public void setOnDoubleClickListener(DoubleClickCallback callback) {
        // Each call replaces the detector. A null callback still installs it, so single taps then
        // wait out the double-tap timeout and double taps do nothing.
        gestureDetector = new GestureDetector(getContext(), new DoubleTaps(this, callback));
    }

    /**
     * A double tap goes to the callback; a single tap, once the double-tap timeout has passed, to
     * the view's click listener.
     */
    static class DoubleTaps extends GestureDetector.SimpleOnGestureListener {
        private final android.view.View view;
        private final DoubleClickCallback callback;

        DoubleTaps(android.view.View view, DoubleClickCallback callback) {
            this.view = view;
            this.callback = callback;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown keeps the detector following the gesture. Without it, the
            // detector would not report the later taps.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A null callback is allowed; the double tap is still consumed.
            if (callback != null) {
                callback.onDoubleClick();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Any view that is not a WscRelativeLayout is cast to CustomVideoView, so DoubleTaps
            // must only be given one of these two view types.
            OnClickListener l = view instanceof WscRelativeLayout ? ((WscRelativeLayout) view).clickListener
                    : ((CustomVideoView) view).clickListener;
            if (l != null) {
                l.onClick(view);
            }
            return true;
        }
    }
}
