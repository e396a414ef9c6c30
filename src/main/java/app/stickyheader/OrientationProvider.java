package app.stickyheader;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the sticky-header classes which way a RecyclerView scrolls.
 */
public interface OrientationProvider {
    int getOrientation(RecyclerView recyclerView);
}
