/*
 * Binds a LocationFilters model to a list: its locations list and item binding become the
 * ListView's adapter, and the search field gets a fixed font. The list is registered as observed
 * field 0, so edits to it reach onFieldChange, set dirty bit 0x1 and cause a new adapter pass.
 * setViewModel sets 0x2 and invalidateAll sets 0x4.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.font.ViewUtils;

public class SearchListBindingImpl extends SearchListBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    static {
    }
    // views
    @NonNull
    private final android.widget.LinearLayout listRoot;

    private long mDirtyFlags = -1;

    public SearchListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SearchListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the single observer slot that updateRegistration uses
        // for the list.
        super(bindingComponent, root, 1
, (android.widget.SearchView) bindings[1]
            , (android.widget.ListView) bindings[2]
            );
        this.searchView.setTag(null);
        this.listView.setTag(null);
        this.listRoot = (android.widget.LinearLayout) bindings[0];
        this.listRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside both masks in executeBindings, so a full rebind redoes the
                // adapter and the font.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only id 9 is accepted; any other id returns false.
            if (9 == variableId) {
                setViewModel((com.obretia.ride_allinone.controller.fragments.find.LocationFilters) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    /**
     * @return true if the Observable field is successfully updated.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered slot and holds the locations list.
                return onChangeViewModelList((androidx.databinding.ObservableList<com.obretia.ride_allinone.controller.fragments.find.LocationItemModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelList(androidx.databinding.ObservableList<com.obretia.ride_allinone.controller.fragments.find.LocationItemModel> ViewModelList, int fieldId) {
        // Only fieldId 0 marks the list dirty and returns true, so the library schedules a rebind;
        // any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                    return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable com.obretia.ride_allinone.controller.fragments.find.LocationFilters ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            // viewModel.locations
            androidx.databinding.ObservableList<com.obretia.ride_allinone.controller.fragments.find.LocationItemModel> viewModelList = null;
            // viewModel.itemBinding
            me.tatarka.bindingcollectionadapter2.ItemBinding viewModelItemBinding = null;
            // viewModel
            com.obretia.ride_allinone.controller.fragments.find.LocationFilters viewModel = mViewModel;


            // Runs when the list changed, the model changed or everything was invalidated. With a
            // null model both locals stay null.
            if ((dirtyFlags & 0x7L) != 0) {


                    if (viewModel != null) {
                        // read ViewModel.locations
                        viewModelList = viewModel.locations;
                        // read ViewModel.itemBinding
                        viewModelItemBinding = viewModel.locationItemBinding;
                    }
                // observe the list (null is allowed)
                updateRegistration(0, viewModelList);
            }
        if ((dirtyFlags & 0x7L) != 0) {

            // Passes the list and the item binding to BindingCollectionAdapters.setAdapter, with
            // null for the remaining options; a null list is passed on as it is.
            me.tatarka.bindingcollectionadapter2.BindingCollectionAdapters.setAdapter(this.listView, viewModelItemBinding, null, viewModelList, null, 0, null, null);
        }
        // The search font depends on nothing in the model, so only a full rebind sets it.
        if ((dirtyFlags & 0x4L) != 0) {

            ViewUtils.setSearchTextFont(this.searchView, "regular");
        }
    }
}
