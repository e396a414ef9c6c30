/*
 * Binds a settings view model to a single ListView: the model's items list and item binding go to
 * the binding-collection adapter library, which builds the rows. Setting the model or changing the
 * list's contents sets bits in mDirtyFlags and schedules a rebind. executeBindings later takes and
 * clears those bits under the object lock and applies the adapter again. The list is watched as
 * local field 0, so list events come back through onFieldChange. The flag mapping at the end of
 * the class gives the meaning of each bit.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.AccountSettingsActivity;

import me.tatarka.bindingcollectionadapter2.ItemBinding;
import me.tatarka.bindingcollectionadapter2.BindingCollectionAdapters;

public class AccountSettingsBinding extends AccountSettingsBindingBase  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * Starts with every bit set; the constructor's call to invalidateAll then narrows it to the
     * full-refresh bit 0x4.
     */
    private long mDirtyFlags = -1L;

    @SuppressLint("RestrictedApi")
    public AccountSettingsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree into a one-slot array. Slot 0 is the ListView, so no
        // id table or includes are needed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private AccountSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.ListView) bindings[0]
        );
        // Clears the binding tag that mapBindings used to find this view.
        this.settingsList.setTag(null);
        setRootTag(root);

        // Forces a first full bind before any model is set, so setAdapter is first called with a
        // null list and item binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAccountData((androidx.databinding.ObservableList<AccountSettingsActivity.SettingItem>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeAccountData(androidx.databinding.ObservableList<AccountSettingsActivity.SettingItem> AccountData, int fieldId) {
        // The list listener reports changes with field id 0. Returning true tells the framework to
        // schedule a rebind; any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 15 is the only variable id this layout accepts. Returning false tells the caller that
        // the variable does not belong to this layout.
        if (15 == variableId) {
            setAccount((AccountSettingsActivity.SettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(@Nullable AccountSettingsActivity.SettingsViewModel Account) {
        this.account = Account;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies property observers of variable 15, then schedules the rebind that will read the
        // new model.
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock means a change that arrives during
            // binding sets fresh bits and causes another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableList<AccountSettingsActivity.SettingItem> accountDataList = null;
        AccountSettingsActivity.SettingsViewModel account = this.account;
        ItemBinding accountDataItemBinding = null;

        if ((dirtyFlags & 0x7L) != 0) {

                // With a null model both values stay null. updateRegistration with null then drops
                // the listener on any list watched before.
                if (account != null) {
                    // read account.items
                    accountDataList = account.items;
                    // read account.itemBinding
                    accountDataItemBinding = account.itemBinding;
                }
                updateRegistration(0, accountDataList);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Any dirty bit leads to a new setAdapter call. For example, adding one item sets bit
            // 0x1, and the ListView is given the same list and item binding again. The other
            // arguments are passed as null or 0.
            BindingCollectionAdapters.setAdapter(this.settingsList, accountDataItemBinding, null, accountDataList, null, 0, null, null);
        }
    }
    /* flag mapping
        flag 0 (0x1L): accountData
        flag 1 (0x2L): account
        flag 2 (0x4L): null
        flag mapping end*/
}
