package app.recycler2;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.CachedView;

public class BaseHolder<T> extends RecyclerView.ViewHolder {
    private View itemView;

    public BaseHolder(View itemView) {
        super(itemView);
        new SparseArray<>();
        View v = (CachedView) itemView.findViewById(ViewIds.contentView);
        this.itemView = itemView;
    }

    /**
     * Uses the item view passed to the constructor.
     */
    public Context getContext() {
        return itemView.getContext();
    }
}
