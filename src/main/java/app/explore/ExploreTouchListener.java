/*
 * Passes taps on the sticky headers drawn by ExploreItemDecoration to a callback, since those
 * headers are painted over the list and are not child views. When a detected single tap lands
 * inside a header's last-drawn bounds, the callback gets the header view, the event and the
 * header's adapter position, and the event is intercepted. Other touches pass through to the list.
 */
package app.explore;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ExploreTouchListener implements RecyclerView.OnItemTouchListener  {

    private RecyclerView recyclerView;
    private ExploreItemDecoration stickyDecoration;
    private GestureDetector gestureDetector;
    private TapCallback tapCallback;

    public interface TapCallback {
        void onItemTapped(View v, MotionEvent event, int adapterPosition);
    }

    public ExploreTouchListener(Context context, ExploreItemDecoration decoration, RecyclerView recyclerView, TapCallback callback) {
        this.recyclerView = recyclerView;
        stickyDecoration = decoration;
        tapCallback = callback;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for a completed
                // single tap, which is what onInterceptTouchEvent checks.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e)){
            // x comes from getRawX and y from getY before matching against the stored header
            // bounds.
            int position = stickyDecoration.findHeaderIndex((int) e.getRawX(), (int) e.getY());

            if (position != -1){
                View headerView = stickyDecoration.getHeaderView(this.recyclerView, position);
                tapCallback.onItemTapped(headerView, e, position);
                // Returning true intercepts the touch stream, so the list child under the header
                // does not also handle it.
                return true;
            }
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

}
