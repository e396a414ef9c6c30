/*
 * Stand-in for UltimateViewAdapter of UltimateRecyclerView (com.marshalchen:ultimaterecyclerview, served only for
 * the old support library): the adapter base the app's list adapters extend, with its sticky-header part
 * (app.stickyheader.StickyHeaderAdapter, the app's copy of the library's sticky-headers interface).
 */
package com.marshalchen.ultimaterecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.stickyheader.StickyHeaderAdapter;

public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /** Guards the item lists of subclasses. */
    protected final Object mLock = new Object();

    /** Items of the adapter, without header or footer rows; UltimateRecyclerView shows its empty view when 0. */
    public abstract int getAdapterItemCount();

    /** The stand-in shows no header row above the items. */
    public boolean hasHeaderView() {
        return false;
    }

    /** The items plus the header row, when there is one. */
    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (hasHeaderView() ? 1 : 0);
    }

    /** Holder for a plain item view. */
    public abstract VH getViewHolder(View view);

    /** Holder for an item created in parent. */
    public abstract VH onCreateViewHolder(ViewGroup parent);

    /** Holder for the header view; a plain item holder unless overridden. */
    public VH newHeaderHolder(View view) {
        return getViewHolder(view);
    }

    /** Appends insertData to the adapter's list under the lock and redraws. */
    protected final <T> void insertInternal(List<T> insertData, List<T> originalList) {
        synchronized (mLock) {
            originalList.addAll(insertData);
        }
        notifyDataSetChanged();
    }

    /** Empties the adapter's list under the lock and redraws. */
    protected final void clearInternal(List<?> list) {
        synchronized (mLock) {
            list.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    /** No sticky headers unless overridden (a negative id means none). */
    @Override
    public long getHeaderId(int position) {
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return getViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
