/*
 * Draws sticky section headers over a RecyclerView and reserves room for them in item offsets. The
 * constructor chain builds a linear orientation provider, a dimension calculator, a header
 * renderer and a view cache over the adapter, plus a StickyHeaderPositioner that shares them. Each
 * draw-over pass finds the children that need a header, obtains the header view, asks the
 * positioner for its bounds, keeps it below a top bar and draws it. The bounds are kept by adapter
 * position so findHeaderIndex can hit-test taps for ExploreTouchListener.
 */
package app.explore;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stickyheader.DimensionCalculator;
import app.stickyheader.LinearOrientationProvider;
import app.stickyheader.OrientationProvider;
import app.recycler.ViewCache;
import app.recycler.ViewSupplier;
import app.stickyheader.HeaderRenderer;
import app.stickyheader.StickyHeaderPositioner;
import app.stickyheader.StickyHeaderAdapter;

/**
 * Decoration to support Sticky behaviour upon visible element positions
 */
public class ExploreItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Height of the bar the headers must stay below; it is 0 until setHeaderHeight is called,
     * which leaves the shifts in onDrawOver with nothing to add.
     */
    private int headerHeight;

    /**
     * Bounds of the headers drawn in the last pass, keyed by adapter position
     */
    private final SparseArray<Rect> headers = new SparseArray<Rect>();

    private final StickyHeaderAdapter dataSource;

    private final ViewSupplier headerProvider;

    private final OrientationProvider orientation;

    private final HeaderRenderer cacheProvider;

    private final DimensionCalculator layoutProvider;

    private final StickyHeaderPositioner drawer;

    /**
     * Default constructor with cache facility.
     *
     * @param dataSource an instance of {@link StickyHeaderAdapter} that provides headerCells Information
     */
    public ExploreItemDecoration(StickyHeaderAdapter dataSource) {
        // The public constructor supplies the defaults; each private one adds one collaborator, so
        // every part shares the same orientation and dimension objects.
        this(dataSource, new LinearOrientationProvider(), new DimensionCalculator());
    }

    private ExploreItemDecoration(StickyHeaderAdapter dataSource, OrientationProvider orientation, DimensionCalculator layoutProvider) {

        this(dataSource, orientation, layoutProvider, new HeaderRenderer(orientation), new ViewCache(dataSource, orientation));

    }

    private ExploreItemDecoration(StickyHeaderAdapter dataSource, OrientationProvider orientation, DimensionCalculator layoutProvider,
                                  HeaderRenderer cacheProvider, ViewSupplier headerProvider) {
        // The same headerProvider is stored here and handed to the positioner, so drawing and
        // bounds calculation ask one supplier for header views.
        this(dataSource, cacheProvider, orientation, layoutProvider, headerProvider,
                new StickyHeaderPositioner(dataSource, headerProvider, orientation, layoutProvider));
    }

    private ExploreItemDecoration(StickyHeaderAdapter dataSource, HeaderRenderer cacheProvider,
                                  OrientationProvider orientation, DimensionCalculator layoutProvider,
                                  ViewSupplier headerProvider, StickyHeaderPositioner drawer) {
        this.dataSource = dataSource;
        this.headerProvider = headerProvider;
        this.orientation = orientation;
        this.cacheProvider = cacheProvider;
        this.layoutProvider = layoutProvider;
        this.drawer = drawer;
    }

    /**
     * Drops the supplier's cached header views so the next obtainView builds them anew.
     */
    public void clearCache() {
        headerProvider.clear();
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int position = parent.getChildAdapterPosition(view);

        // Children without an adapter position get no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        if (drawer.hasStickyHeader(position)) {
            final View headerView = getHeaderView(parent, position);
            // The item is pushed down (vertical) or right (horizontal) by the header's size plus
            // its margins, leaving room for the header drawn over it.
            applyOffset(outRect, headerView, orientation.getOrientation(parent));
        }
    }

    private boolean isHeaderPosition(int childPosition, int adapterPosition) {
        // Only the first visible child, index 0, can count as the floating header, and only when
        // its item has a non-negative header id.
        return childPosition <= 0 && dataSource.getHeaderId(adapterPosition) >= 0;
    }

    private void applyOffset(Rect outRect, View headerView, int orientation) {
        final Rect margins = layoutProvider.getMargins(headerView);
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.top = headerView.getHeight() + margins.top + margins.bottom;
        } else {
            outRect.left = headerView.getWidth() + margins.left + margins.right;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Bounds from the previous frame are cleared first, so findHeaderIndex matches only
        // headers drawn in this pass; an empty list or adapter leaves none.
        headers.clear();
        if (parent.getChildCount() <= 0 || dataSource.getItemCount() <= 0) {
            return;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(child);
            // A header is drawn for the first visible child whose item has a header id, and for
            // any child for which the positioner reports hasStickyHeader.
            if (position != RecyclerView.NO_POSITION && (isHeaderPosition(i, position) || drawer.hasStickyHeader(position))) {

                final View currentHeader = headerProvider.obtainView(parent, position);

                final Rect headerOffset = drawer.calculateHeaderBounds(parent, currentHeader, child,
                        isHeaderPosition(i, position));

                // keep the header below the top bar of height headerHeight
                if (position != 1 || headerOffset.top < headerHeight - 1) {
                    // Only a header whose top lies within its own height plus headerHeight of the
                    // list top is moved. A negative top is shifted down by headerHeight: with
                    // headerHeight 100 and a header 60 high, a top of -20 becomes 80.
                    if (headerOffset.top < currentHeader.getHeight() + headerHeight) {
                        if (headerOffset.top < 0) {
                            headerOffset.top += headerHeight;
                        } else {
                            // When the previous child is not the first-child header, the top is
                            // raised to at least headerHeight - 1. Otherwise headerHeight is
                            // added, capped at the header height plus headerHeight - 1. Position 1
                            // is placed exactly at headerHeight in both branches.
                            final int prevChildIndex = i - 1;
                            if (prevChildIndex >= 0 && !isHeaderPosition(prevChildIndex, position - 1)) {
                                headerOffset.top = position == 1 ? headerHeight
                                        : Math.max(headerOffset.top, headerHeight - 1);
                            } else {
                                headerOffset.top = position == 1 ? headerHeight
                                        : Math.min(headerOffset.top + headerHeight, currentHeader.getHeight() + headerHeight - 1);
                            }
                        }
                    }
                }
                cacheProvider.drawHeader(parent, c, currentHeader, headerOffset);
                // Bounds are stored by adapter position so a later tap can be mapped back to the
                // header drawn there.
                headers.put(position, headerOffset);
            }
        }
    }

    /**
     * Method to find headerCells View position within sticky layout at <b>x,y</b> coordinates
     *
     * @param x x-coordinate to match within headerCells View
     * @param y y-coordinate to match within headerCells View
     * @return adapter position of the header at x,y, -1 otherwise
     */
    public int findHeaderIndex(int x, int y) {
        // Scans the headers drawn in the last pass; SparseArray keeps its keys sorted, so when
        // rectangles overlap, the smallest position wins.
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(headers.keyAt(i)).contains(x, y)) {
                return headers.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Fetches headerCells View from {@link ViewSupplier} and returns the view.
     *
     * @param parent RecyclerView parent where the headerCells will be placed upon. This is used to make measurements.
     */
    public View getHeaderView(RecyclerView parent, int position) {
        // Uses the same headerProvider as onDrawOver, so tap handling and drawing ask the same
        // supplier.
        return headerProvider.obtainView(parent, position);
    }
}
