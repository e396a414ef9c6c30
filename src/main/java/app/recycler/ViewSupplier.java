/*
 * Contract for handing out a header view per adapter position and discarding cached views.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewSupplier {
    View obtainView(RecyclerView parent, int adapterPosition);

    void clear();
}
