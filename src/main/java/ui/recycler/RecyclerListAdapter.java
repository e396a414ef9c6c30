package ui.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

import app.recycler2.BaseHolder;

/**
 * This adapter saves items internally and operates only through specific object that extends {@link BaseHolder}
 */
public abstract class RecyclerListAdapter<T, BINDHOLDER extends BaseHolder> extends UltimateViewAdapter {

    /**
     * Read under mLock in getItems and onBindViewHolder; getAdapterItemCount() reads it without that lock.
     */
    protected List<T> items;

    public RecyclerListAdapter(List<T> items) {
        this.items = items;
    }

    // Shifts the position back by one when there is a header view; out-of-range positions fall back to 0.
    protected int clampPosition(int position) {
        int pos = position + (hasHeaderView() ? -1 : 0);
        if (pos >= getAdapterItemCount()) {
            return 0;
        } else if (pos < 0) {
            return 0;
        }
        return pos;
    }

    public List<T> getItems() {
        // Callers get a copy taken under the lock, so changing it leaves the adapter's list
        // untouched.
        synchronized (mLock) {
            return new ArrayList<>(items);
        }
    }

    public void setItems(List<T> items) {
        insertInternal(items, this.items);
    }

    @Override
    public BaseHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new BaseHolder<T>(parent);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent) {
        // The parent supplies layout params, and attachToRoot stays false because RecyclerView
        // adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return createItemViewHolder(v);
    }

    public void refreshItems() {
        clearInternal(items);
    }

    @Override
    public int getAdapterItemCount() {
        return items.size();
    }

    @Override
    public long getHeaderId(int i) {
        return -1;
    }

    // View types 4, 5, 1 and 2 go to their own bind hooks; type 0 binds a list item.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 4) {
            bindHeaderViewHolder(holder, position);
        } else if (getItemViewType(position) == 5) {
            bindFooterViewHolder(holder, position);
        }
        else if (getItemViewType(position) == 1) {
            onBindHeaderViewHolder(holder, position);
        }
        else if (getItemViewType(position) == 2) {
            bindEmptyViewHolder(holder, position);
        }else if (getItemViewType(position) == 0) {
            T item;
            synchronized (mLock) {
                // The item index is clamped, but bindItemViewHolder still receives the raw
                // position.
                item = items.get(clampPosition(position));
            }
            // This cast is unchecked, so a type-0 holder that is not a BINDHOLDER throws
            // ClassCastException here.
            bindItemViewHolder((BINDHOLDER) holder, item, position);
        }
    }

    @Override
    public BINDHOLDER newHeaderHolder(View view) {
        // Always returns null.
        return null;
    }

    /**
     * Layout inflated by onCreateViewHolder for each item holder.
     */
    protected abstract int getLayoutId();

    /**
     * Wraps the view inflated from getLayoutId.
     */
    protected abstract BINDHOLDER createItemViewHolder(View view);

    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {}

    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {}

    protected void bindEmptyViewHolder(RecyclerView.ViewHolder holder, int position) {}

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    protected abstract void bindItemViewHolder(BINDHOLDER holder, T item, int position);

}
