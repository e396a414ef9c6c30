/*
 * Builds, measures and caches header views keyed by header id so that repeated requests reuse one
 * view. obtainView looks up the adapter's header id for a position. On a miss it creates and binds
 * a holder through the adapter, then measures the holder's view against the parent, making the
 * orientation's cross axis exact. It then lays the view out at the origin and stores it. All views
 * live in one shared map that only clear empties, after which the next obtainView for each id
 * rebuilds and rebinds.
 */
package app.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import app.stickyheader.OrientationProvider;
import app.stickyheader.StickyHeaderAdapter;

/**
 * Builds header views off-screen and keeps them by header id, so a repeat request for the same
 * id returns the same measured and laid-out view without binding again.
 */
public class ViewCache implements ViewSupplier {
    private final StickyHeaderAdapter adapter;
    private final OrientationProvider layoutDirection;
    /**
     * Grows by one entry per distinct header id and is never pruned except by clear.
     */
    private final LongSparseArray<View> views = new LongSparseArray<>();

    public ViewCache(StickyHeaderAdapter adapter,
                     OrientationProvider layoutDirection) {
        this.adapter = adapter;
        this.layoutDirection = layoutDirection;
    }

    @Override
    public View obtainView(RecyclerView parent, int position) {
        // Keyed by header id, not position; a cached view is returned as-is even if the item's
        // data has changed since it was bound.
        long itemId = adapter.getHeaderId(position);
        View convertView = views.get(itemId);
        if (convertView == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            convertView = holder.itemView;
            // getChildMeasureSpec below reads width and height from these params, so a view
            // inflated without params would otherwise fail on the null lookup; WRAP_CONTENT lets
            // the header take its natural size.
            if (convertView.getLayoutParams() == null) {
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec;
            int heightSpec;

            // For a vertical list the header is forced to the parent's width and left free in
            // height; for a horizontal list it is the reverse, so the header spans the list's
            // cross axis.
            if (layoutDirection.getOrientation(parent) == RecyclerView.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent
                        .getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent
                        .getHeight(), View.MeasureSpec.UNSPECIFIED);

            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent
                        .getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent
                        .getHeight(), View.MeasureSpec.EXACTLY);
            }

            // Subtracts the parent's padding and applies the child's layout width, e.g. an exact
            // parent width of 1080 with 16 + 16 padding and WRAP_CONTENT gives AT_MOST 1048.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft()
                            + parent.getPaddingRight(),
                    convertView.getLayoutParams().width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop()
                            + parent.getPaddingBottom(),
                    convertView.getLayoutParams().height);

            convertView.measure(childWidthSpec, childHeightSpec);
            // Gives the detached view real bounds at (0,0) with its measured size, so it can be
            // drawn without ever being added to the parent.
            convertView.layout(0, 0, convertView.getMeasuredWidth(),
                    convertView.getMeasuredHeight());
            views.put(itemId, convertView);
        }
        return convertView;
    }

    @Override
    public void clear() {
        // Drops every cached view, so later calls rebind against current adapter data.
        views.clear();
    }
}
