package decoration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the way the first visible item is found vary with the layout manager.
 */
public interface HeaderPositionProvider {
    /**
     * Finds the position of the first visible item in a recycler view.
     */
    int findFirstVisiblePosition(RecyclerView recyclerView);
}
