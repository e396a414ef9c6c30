/*
 * Base RecyclerView view holder used as the holder type by HostContext; getContext returns the
 * context of the item view the holder was built with.
 */
package app.recycler2;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


public class BaseHolder<T> extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
        new SparseArray<>();
        View v = itemView.findViewById(ViewResourceIds.resourceIdFirst);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
