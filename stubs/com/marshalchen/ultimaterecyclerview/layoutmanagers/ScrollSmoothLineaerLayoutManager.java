/*
 * Stand-in for UltimateRecyclerView's ScrollSmoothLineaerLayoutManager (com.marshalchen:ultimaterecyclerview,
 * served only for the old support library): a LinearLayoutManager whose smooth scroll lasts a given duration.
 */
package com.marshalchen.ultimaterecyclerview.layoutmanagers;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollSmoothLineaerLayoutManager extends LinearLayoutManager {
    private final int duration;

    public ScrollSmoothLineaerLayoutManager(Context context, int orientation, boolean reverseLayout, int duration) {
        super(context, orientation, reverseLayout);
        this.duration = duration;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        View first = recyclerView.getChildAt(0);
        if (first == null) {
            scrollToPosition(position);
            return;
        }
        int current = recyclerView.getChildAdapterPosition(first);
        int distance = Math.abs((current - position) * Math.max(1, first.getHeight()));
        final int pixels = distance == 0 ? (int) Math.abs(first.getY()) : distance;
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return ScrollSmoothLineaerLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                return pixels == 0 ? 0 : (int) (duration * Math.min(1f, (float) dx / pixels));
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return pixels == 0 ? super.calculateSpeedPerPixel(displayMetrics) : (float) duration / pixels;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
