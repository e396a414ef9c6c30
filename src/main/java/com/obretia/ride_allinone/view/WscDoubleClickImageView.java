/*
 * An ImageView that tells single taps from double taps with a GestureDetector.
 * setOnDoubleClickListener builds the detector and its DoubleTapListener, which calls the callback
 * on a double tap and the click listener on a confirmed single tap. setOnClickListener keeps that
 * listener up to date whether it is called before or after.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class WscDoubleClickImageView extends AppCompatImageView {

    private GestureDetector gestureDetector;
    private OnClickListener clickListener;
    private DoubleTapListener doubleTapListener;

    public WscDoubleClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so clicks arrive only through the detector. Until a
        // double-click listener is set, every event is consumed and nothing fires.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        if (doubleTapListener != null) {
            doubleTapListener.setClickListener(clickListener);
        }
        super.setOnClickListener(l);
    }

    public void setOnDoubleClickListener(final WscRelativeLayout.DoubleClickCallback callback) {
        // Calling this again replaces the detector and passes along the current click listener.
        doubleTapListener = new DoubleTapListener(callback, clickListener, this);
        gestureDetector = new GestureDetector(getContext(), doubleTapListener);
    }

    private static class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        private final WscRelativeLayout.DoubleClickCallback callback;
        private OnClickListener clickListener;
        private final View view;

        public DoubleTapListener(WscRelativeLayout.DoubleClickCallback callback, OnClickListener clickListener, View view) {
            this.callback = callback;
            this.clickListener = clickListener;
            this.view = view;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector keep tracking the gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (callback != null) {
                callback.onDoubleClick();
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap is confirmed only after the double-tap timeout passes without a second
            // tap, so clicks arrive with that delay.
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            return true;
        }
    }
}
