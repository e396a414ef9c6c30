/*
 * Supplies the first visible adapter position for sticky header decoration, and works only with a
 * LinearLayoutManager.
 */
package decoration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearFirstVisibleProvider implements HeaderPositionProvider {

    @Override public int findFirstVisiblePosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and passes this check. A null layout
        // manager fails it and reaches the exception.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        throw new IllegalStateException(
            "StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
    }
}
