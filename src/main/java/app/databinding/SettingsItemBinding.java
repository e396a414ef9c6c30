/*
 * Binds one row of the settings list to a SettingItem. The row's bold text shows the string
 * resource named by the item's option, and a tap on the row calls the item's perform. setItem
 * stores the item in the base-class field account, sets bit 0x1 and schedules a rebind;
 * executeBindings then reads the label id and sets the text. The click listener is attached on
 * full binds only.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.AccountSettingsActivity;


public class SettingsItemBinding extends SettingsItemBindingBase implements BindingClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The hint text and the arrow image have no expressions, so they are found by id at slots
        // 2 and 3. Slots 0 and 1 come from binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.settingsHint, 2);
        sViewsWithIds.put(R.id.go1, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout container;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    private long mDirtyFlags = -1L;

    @SuppressLint("RestrictedApi")
    public SettingsItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private SettingsItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields: the item is read once per bind and is not observed.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[3]
            , (com.obretia.ride_allinone.view.ProximaNovaTextViewSemibold) bindings[2]
            , (com.obretia.ride_allinone.view.ProximaNovaTextViewBold) bindings[1]
        );
        this.container = (android.widget.RelativeLayout) bindings[0];
        this.container.setTag(null);
        this.settingsText.setTag(null);
        setRootTag(root);

        // listeners
        this.clickListener = new BindingClickListener(this, 1);
        // The first bind attaches the row's click listener and sets the label from whatever item
        // is present, which may be none.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Always false, since nothing was registered for observation.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 14 is the only variable id accepted; other ids return false.
        if (14 == variableId) {
            setItem((AccountSettingsActivity.SettingItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable AccountSettingsActivity.SettingItem Item) {
        // Stored in the base-class field named account, which the click callback also reads.
        this.account = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and resetting the flags under the lock means an item set during binding
            // causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int accountLabelRes = 0;
        AccountSettingsActivity.SettingOption accountOption = null;
        AccountSettingsActivity.SettingItem account = this.account;

        if ((dirtyFlags & 0x3L) != 0) {

                // A null item, or an item with a null option, leaves the label id at 0, and 0 is
                // the value passed to setText.
                if (account != null) {
                    // read item.option
                    accountOption = account.option;
                }

                if (accountOption != null) {
                    // read item.option.labelRes
                    accountLabelRes = accountOption.labelRes;
                }
        }
        // Attached only on a full refresh. The same listener object serves any item, because the
        // callback reads the current item at tap time.
        if ((dirtyFlags & 0x2L) != 0) {

            this.container.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.settingsText.setText(accountLabelRes);
        }
    }
    // callback impls
    @Override
    @SuppressLint("RestrictedApi")
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

            // localize variables for thread safety
            // item
            AccountSettingsActivity.SettingItem item = this.account;
            // item != null
            boolean itemJavaLangObjectNull = false;

            // The item is copied first, so the null check and perform act on the same item; with
            // no item, the tap is ignored.
            itemJavaLangObjectNull = (item) != (null);
            if (itemJavaLangObjectNull) {

                item.perform();
            }
    }
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
        flag mapping end*/
}
