/*
 * Abstract binding base for a searchable list. It holds a SearchView and a ListView passed in by a
 * subclass constructor, plus the LocationFilters model whose abstract setter a subclass implements
 * to fill the list.
 */
package app.databinding;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.LocationFilters;

public abstract class SearchListBinding extends ViewDataBinding {
    @NonNull
    public final SearchView searchView;
    @NonNull
    public final ListView listView;
    /**
     * Read by the implementation's executeBindings to get the list and its item binding.
     */
    protected LocationFilters mViewModel;

    protected SearchListBinding(Object _internalComponentRoot, View _root, int _localFieldCount
, SearchView searchView, ListView listView) {
        super((Object) _internalComponentRoot, _root, _localFieldCount);
        this.searchView = searchView;
        this.listView = listView;
    }
    public abstract void setViewModel(@Nullable LocationFilters ViewModel);
}
