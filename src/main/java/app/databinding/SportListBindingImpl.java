/*
 * Fills a ListView from a SportListState by passing its items list and item binding to
 * BindingCollectionAdapters.setAdapter. The list is registered as observed slot 0, so list edits
 * reach onFieldChange, set dirty bit 0x1 and trigger another adapter pass. setSportViewModel sets
 * 0x2 and invalidateAll sets 0x4, and all three bits fall in the single mask that executeBindings
 * tests.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class SportListBindingImpl extends SportListBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds = null;
    static {
    }

    private long mDirtyFlags = -1;

    public SportListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The layout has one mapped view, the ListView at index 0, which is also the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private SportListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves the observer slot used for the items list.
        super(bindingComponent, root, 1
, (android.widget.ListView) bindings[0]
            );
        this.listView.setTag(null);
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
                // Assigning 0x4 drops any pending bits, which loses nothing since every bit leads
                // to the same work.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only id 19 is accepted; any other id returns false.
            if (19 == variableId) {
                setSportViewModel((com.obretia.ride_allinone.controller.fragments.find.FindSportFragment.SportListState) variable);
            }
            else {
                variableSet = false;
            }
        return variableSet;
    }

    @Override
    public void setSportViewModel(@Nullable com.obretia.ride_allinone.controller.fragments.find.FindSportFragment.SportListState SportViewModel) {
        this.mSportViewModel = SportViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    /**
     * @return true if the Observable field is successfully updated.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSportViewModelSportList((androidx.databinding.ObservableList<com.obretia.ride_allinone.controller.fragments.find.SportItemModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSportViewModelSportList(androidx.databinding.ObservableList<com.obretia.ride_allinone.controller.fragments.find.SportItemModel> SportViewModelSportList, int fieldId) {
        // Only fieldId 0 marks the list dirty; returning true lets the library schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            // sportViewModel.sports
            androidx.databinding.ObservableList<com.obretia.ride_allinone.controller.fragments.find.SportItemModel> sportViewModelSportList = null;
            // sportViewModel.itemBinding
            me.tatarka.bindingcollectionadapter2.ItemBinding sportViewModelItemBinding = null;
            // sportViewModel
            com.obretia.ride_allinone.controller.fragments.find.FindSportFragment.SportListState sportViewModel = mSportViewModel;


            // A null state leaves the list and item binding null, and passing null to
            // updateRegistration clears slot 0.
            if ((dirtyFlags & 0x7L) != 0) {


                    if (sportViewModel != null) {
                        // read SportViewModel.sports
                        sportViewModelSportList = sportViewModel.items;
                        // read SportViewModel.itemBinding
                        sportViewModelItemBinding = sportViewModel.itemBinding;
                    }
                // observe the list (null is allowed)
                updateRegistration(0, sportViewModelSportList);
            }
        if ((dirtyFlags & 0x7L) != 0) {

            // Runs on any of the three bits, so a list edit, a new state or a full rebind each
            // refresh the adapter.
            me.tatarka.bindingcollectionadapter2.BindingCollectionAdapters.setAdapter(this.listView, sportViewModelItemBinding, null, sportViewModelSportList, null, 0, null, null);
        }
    }
}
