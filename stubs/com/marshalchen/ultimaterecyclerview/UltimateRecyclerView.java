/*
 * Stand-in for UltimateRecyclerView (com.marshalchen:ultimaterecyclerview, served only for the old support
 * library): a FrameLayout holding a RecyclerView with load-more (a listener called when a scroll shows the last item,
 * a load-more view) and an empty view, with only the members the app calls.
 */
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class UltimateRecyclerView extends FrameLayout {
    /** What stays beside the empty view: nothing, or the load-more view. */
    public static final int EMPTY_CLEAR_ALL = 0, EMPTY_SHOW_LOADMORE_ONLY = 1;
    /** Whether the empty view may show before the adapter has reported any data (offline) or only after (online). */
    public static final int STARTWITH_OFFLINE_ITEMS = 0, STARTWITH_ONLINE_ITEMS = 1;

    public interface OnLoadMoreListener {
        void loadMore(int itemsCount, int maxLastVisiblePosition);
    }

    public RecyclerView mRecyclerView;
    private View emptyView, loadMoreView;
    private int emptyViewPolicy, emptyViewOnShowStartPolicy;
    private boolean loadMoreEnabled, isLoadingMore, dataReported;
    private OnLoadMoreListener onLoadMoreListener;
    private RecyclerView.Adapter<?> adapter;

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataReported = true;
            isLoadingMore = false;
            updateHelperDisplays();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) { onChanged(); }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) { onChanged(); }
    };

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0 || dy != 0) checkLoadMore(); // a scroll, not a layout pass
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (!loadMoreEnabled || isLoadingMore || onLoadMoreListener == null || adapter == null || !(lm instanceof LinearLayoutManager)) {
            return;
        }
        int count = adapter.getItemCount(), last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (count > 0 && last >= count - 1) {
            isLoadingMore = true;
            updateHelperDisplays();
            onLoadMoreListener.loadMore(count, last);
        }
    }

    private void updateHelperDisplays() {
        int count = adapter == null ? 0 : adapter instanceof UltimateViewAdapter ? ((UltimateViewAdapter<?>) adapter).getAdapterItemCount() : adapter.getItemCount();
        boolean empty = count == 0 && (emptyViewOnShowStartPolicy == STARTWITH_OFFLINE_ITEMS || dataReported);
        if (emptyView != null) {
            emptyView.setVisibility(empty ? VISIBLE : GONE);
        }
        if (loadMoreView != null) {
            boolean show = loadMoreEnabled && isLoadingMore && !(empty && emptyViewPolicy == EMPTY_CLEAR_ALL);
            loadMoreView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private View inflateOverlay(int layoutResId, int gravity) {
        View v = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(v, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        v.setVisibility(GONE);
        return v;
    }

    public void setEmptyView(int emptyResourceId, int emptyViewPolicy, int emptyViewOnShowStartPolicy) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        this.emptyViewPolicy = emptyViewPolicy;
        this.emptyViewOnShowStartPolicy = emptyViewOnShowStartPolicy;
        emptyView = inflateOverlay(emptyResourceId, Gravity.CENTER);
        updateHelperDisplays();
    }

    public void setLoadMoreView(int layoutResId) {
        if (loadMoreView != null) {
            removeView(loadMoreView);
        }
        loadMoreView = inflateOverlay(layoutResId, Gravity.BOTTOM);
        updateHelperDisplays();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void disableLoadmore() {
        loadMoreEnabled = false;
        isLoadingMore = false;
        updateHelperDisplays();
    }

    public void reenableLoadmore() {
        loadMoreEnabled = true;
        isLoadingMore = false;
        updateHelperDisplays();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        dataReported = false;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        mRecyclerView.setAdapter(adapter);
        updateHelperDisplays();
    }

    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setItemViewCacheSize(int size) {
        mRecyclerView.setItemViewCacheSize(size);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        mRecyclerView.addItemDecoration(decoration);
    }

    public void addOnItemTouchListener(RecyclerView.OnItemTouchListener listener) {
        mRecyclerView.addOnItemTouchListener(listener);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.addOnScrollListener(listener);
    }

    public void removeOnScrollListener(RecyclerView.OnScrollListener listener) {
        mRecyclerView.removeOnScrollListener(listener);
    }

    public void scrollVerticallyToPosition(int position) {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        if (lm != null) {
            lm.scrollToPosition(position);
        }
    }

    public void scrollVerticallyTo(int y) {
        mRecyclerView.scrollBy(0, y - mRecyclerView.computeVerticalScrollOffset());
    }
}
