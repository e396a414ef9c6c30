package app.stickyheader;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ViewSupplier;

/**
 * A class that determines where and if a header should sit in a RecyclerView.
 */
public class StickyHeaderPositioner {

    private final StickyHeaderAdapter adapter;
    private final ViewSupplier headerFinder;
    private final OrientationProvider orientationProvider;
    private final DimensionCalculator decorationInsets;

    public StickyHeaderPositioner(StickyHeaderAdapter adapter, ViewSupplier headerFinder, OrientationProvider orientationProvider, DimensionCalculator decorationInsetsProvider) {
        this.adapter = adapter;
        this.headerFinder = headerFinder;
        this.orientationProvider = orientationProvider;
        decorationInsets = decorationInsetsProvider;
    }

    /**
     * Places the header just before the child on the scroll axis, but never past the padding plus
     * margin, so it sticks at the leading edge. Example: child top 30, header height 50, margins
     * 2/4, top padding 8 gives max(30 - 50 - 4, 8 + 2) = 10.
     */
    private Rect computeHeaderRect(RecyclerView recyclerView, View header, View child, int orientation) {
        Rect margins = this.decorationInsets.getMargins(header);
        // Orientation 1 lays the header out vertically above the child
        if (orientation == 1) {
            int left = child.getLeft() + margins.left;
            int top = Math.max(child.getTop() - header.getHeight() - margins.bottom, getTopPadding(recyclerView) + margins.top);
            return new Rect(left, top, left + header.getWidth(), top + header.getHeight());
        }
        // Any orientation other than 1 is treated as horizontal, with the header to the left of
        // the child.
        int top = child.getTop() + margins.top;
        int left = Math.max(child.getLeft() - header.getWidth() - margins.right, getStartPadding(recyclerView) + margins.left);
        return new Rect(left, top, left + header.getWidth(), top + header.getHeight());
    }

    /**
     * Returns the first child for which overlapsHeader is false, or null when there are no
     * children or every child reports true.
     */
    private View findOverlappingChild(RecyclerView recyclerView, View header) {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (!overlapsHeader(recyclerView, child, header, this.orientationProvider.getOrientation(recyclerView)))
                return child;
        }
        return null;
    }

    /**
     * Returns the left padding if the layout manager clips to padding, otherwise 0.
     */
    private int getStartPadding(RecyclerView recyclerView) {
        // Assumes a layout manager is attached. Without clipping, padding is not a boundary and
        // the header may reach the edge.
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            return recyclerView.getPaddingLeft();
        }
        return 0;
    }

    /**
     * Returns the top padding if the layout manager clips to padding, otherwise 0.
     */
    private int getTopPadding(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager().getClipToPadding()) {
            return recyclerView.getPaddingTop();
        }
        return 0;
    }

    /**
     * Valid positions are 0 to getItemCount() - 1.
     */
    private boolean isInvalidPosition(int position) {
        return position < 0 || position >= adapter.getItemCount();
    }

    /**
     * True when the next group's header, plus its margins, would not fit between the current
     * header's far edge and the first child. In that case the current header must be pushed out.
     */
    private boolean isHeaderPushed(RecyclerView recyclerView, View header) {
        View firstChild = findOverlappingChild(recyclerView, header);
        int firstChildPosition = recyclerView.getChildAdapterPosition(firstChild);
        // -1 is RecyclerView.NO_POSITION, for example a child that is being removed.
        if (firstChildPosition == -1) {
            return false;
        }
        // Position 0 is excluded because the first group's header has no earlier header to push.
        if (firstChildPosition > 0 && hasStickyHeader(firstChildPosition)) {
            View nextHeader = this.headerFinder.obtainView(recyclerView, firstChildPosition);
            Rect nextMargins = this.decorationInsets.getMargins(nextHeader);
            Rect currentMargins = this.decorationInsets.getMargins(header);

            if (this.orientationProvider.getOrientation(recyclerView) == 1) {
                int i = firstChild.getTop();
                int j = nextMargins.bottom;
                int k = nextHeader.getHeight();
                int l = nextMargins.top;
                int m = recyclerView.getPaddingTop();
                int n = header.getBottom();
                int i1 = currentMargins.top;
                int i2 = currentMargins.bottom;
                // Example: first child top 90, next header 40 with margins 2 and 2 gives 46.
                // Padding 0, header bottom 50 and margins 2 and 2 give 54. Since 46 < 54, the
                // header is pushed.
                if (i - j - k - l < m + n + i1 + i2) {
                    return true;
                }
            } else {
                int i = firstChild.getLeft();
                int j = nextMargins.right;
                int k = nextHeader.getWidth();
                int l = nextMargins.left;
                int m = recyclerView.getPaddingLeft();
                int n = header.getRight();
                int i1 = currentMargins.left;
                int i2 = currentMargins.right;
                if (i - j - k - l < m + n + i1 + i2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the child's position maps to this very header view and the child's leading
     * edge, less its layout margin, does not pass the header's far edge plus both margins.
     */
    private boolean overlapsHeader(RecyclerView recyclerView, View child, View header, int orientation) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        Rect rect = this.decorationInsets.getMargins(header);
        int i = recyclerView.getChildAdapterPosition(child);
        // Compares identity, so headerFinder must return the same instance for every item of a
        // group.
        if ((i != -1) && (headerFinder.obtainView(recyclerView, i) == header)) {
            if (orientation == 1) {
                if (child.getTop() - params.topMargin > header.getBottom() + rect.bottom + rect.top)
                    return false;
            } else if (child.getLeft() - params.leftMargin > header.getRight() + rect.right + rect.left)
                return false;
            return true;
        }

        return false;

    }

    /**
     * Mutates headerBounds in place. Example: padding 0, margins 2 and 2 give an offset of 4.
     * First child top 90, next header 40, next margins 2 and 2, header height 50 give 90 - 40 - 4
     * - 50 - 4 = -8, so top moves up 8px.
     */
    private void applyPushOffset(RecyclerView recyclerView, int orientation, Rect headerBounds, View header, View firstChild, View nextHeader) {
        Rect nextHeaderMargins = this.decorationInsets.getMargins(nextHeader);
        Rect headerMargins = this.decorationInsets.getMargins(header);

        int topOffset;
        if (orientation == 1) {
            topOffset = getTopPadding(recyclerView) + headerMargins.top + headerMargins.bottom;
            int topCoord = firstChild.getTop() - nextHeader.getHeight() - nextHeaderMargins.bottom - nextHeaderMargins.top - header.getHeight() - topOffset;
            if (topCoord < topOffset) {
                headerBounds.top = (topCoord + headerBounds.top);
            }
        } else {
            topOffset = getStartPadding(recyclerView) + headerMargins.left + headerMargins.right;
            int leftCoord = firstChild.getLeft() - nextHeader.getWidth() - nextHeaderMargins.right - nextHeaderMargins.left - header.getWidth() - topOffset;
            if (leftCoord < topOffset) {
                headerBounds.left = (leftCoord + headerBounds.left);
            }
        }
    }

    /**
     * With force false the header is only clamped to the leading edge. The push offset is applied
     * only when force is true.
     */
    public Rect calculateHeaderBounds(RecyclerView recyclerView, View header, View child, boolean force) {
        Rect rect = this.computeHeaderRect(recyclerView, header, child, this.orientationProvider.getOrientation(recyclerView));
        // consider the case for push
        if ((force) && (isHeaderPushed(recyclerView, header))) {
            // Find the overlapping child again
            View firstChild = findOverlappingChild(recyclerView, header);
            int firstChildIndex = recyclerView.getChildAdapterPosition(firstChild);
            View nextHeader = headerFinder.obtainView(recyclerView, firstChildIndex);
            applyPushOffset(recyclerView, this.orientationProvider.getOrientation(recyclerView), rect, header, firstChild, nextHeader);
        }
        return rect;
    }

    /**
     * Determines if an item in the list should have a header that is different than the item in the
     * list that immediately precedes it. Items with no headers will always return false.
     *
     * @param position The index of the item in question in the adapter. The value should
     *                 be in the range: 0 to getItemCount()-1.
     * @return True if this item has a different header than the previous item in the list,
     * false otherwise.
     */
    public boolean hasStickyHeader(int position) {
        // Out-of-range positions never get a header.
        if (isInvalidPosition(position)) {
            return false;
        }

        long currentId = adapter.getHeaderId(position);
        // A negative id means the item has no header.
        if (currentId < 0) {
            return false;
        }

        // Only draw the header if it's the first item in the list or if the
        // previous item has a different header ID, causing the visual grouping.
        return position == 0 || currentId != adapter.getHeaderId(position - 1);
    }
}
