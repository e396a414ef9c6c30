package app.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An interface that allows a class to provide headers for a RecyclerView.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Returns the header id for the item at the given position. A negative value
     * means the given position does not have a header.
     *
     * @param position the item position
     * @return the header id
     */
    long getHeaderId(int position);

    /**
     * Creates a new header ViewHolder.
     *
     * @param parent the header's view group
     * @return a view holder for the created view
     */
    VH onCreateHeaderViewHolder(ViewGroup parent);

    /**
     * Updates the header view. The content of the header should be updated to
     * reflect the item at the given position.
     *
     * @param holder   the header view holder
     * @param position the header's item position
     */
    void onBindHeaderViewHolder(VH holder, int position);

    /**
     * Bounds the positions passed to getHeaderId. StickyHeaderPositioner treats positions outside
     * 0 to getItemCount() - 1 as having no header.
     */
    int getItemCount();
}
