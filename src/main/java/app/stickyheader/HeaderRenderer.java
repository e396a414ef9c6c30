package app.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header view onto the RecyclerView's canvas at the given offset, clipped to the list's
 * padding when the layout manager clips to padding.
 */
public class HeaderRenderer {
    private final OrientationProvider orientationProvider;
    private final DimensionCalculator dimensionCalculator = new DimensionCalculator();

    public HeaderRenderer(OrientationProvider orientationProvider) {
        this.orientationProvider = orientationProvider;
    }

    public void drawHeader(RecyclerView recyclerView, Canvas canvas, View header, Rect offset) {
        canvas.save();
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            canvas.clipRect(getClipRect(recyclerView, header));
        }
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }

    private Rect getClipRect(RecyclerView recyclerView, View header) {
        Rect margins = dimensionCalculator.getMargins(header);
        int right = recyclerView.getWidth() - recyclerView.getPaddingRight();
        int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        if (orientationProvider.getOrientation(recyclerView) == LinearLayoutManager.VERTICAL) {
            right -= margins.right;
        } else {
            bottom -= margins.bottom;
        }
        return new Rect(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), right, bottom);
    }
}
