/*
 * A ListView that forwards its vertical scroll offset, and the start and end of each touch, to an
 * optional ScrollCallbacks listener while keeping normal list behaviour.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollListenerList extends ListView {

    private ScrollCallbacks callbacks;

    public interface ScrollCallbacks {
        void onScrolled(int currentY);
        void onTouchDown();
        void onTouchUp();
    }

    public ScrollListenerList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overrides only to widen access from protected to public so that other classes can read the
     * scroll range; the value is unchanged.
     */
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callbacks != null) {
            callbacks.onScrolled(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    callbacks.onTouchDown();
                    break;
                case MotionEvent.ACTION_CANCEL:
                // CANCEL is treated like UP, so a gesture taken over by a parent still ends with
                // onTouchUp.
                case MotionEvent.ACTION_UP:
                    callbacks.onTouchUp();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    break;
            }
        }
        // The event always reaches ListView afterwards, so the callbacks do not stop scrolling or
        // item clicks.
        return super.onTouchEvent(ev);
    }

    public void setCallbacks(ScrollCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
