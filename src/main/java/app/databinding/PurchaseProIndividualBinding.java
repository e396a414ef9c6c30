/*
 * Binds a purchase screen layout that contains an included buy-button layout with its own
 * PurchaseBinding. The included binding is tracked as local field 0. Invalidation, pending checks,
 * the lifecycle owner and execution are all passed on to it, and its changes mark this binding
 * dirty. On a full bind the text views get their font weights and the avatar image gets a click
 * listener; a tap calls the current presenter's onCloseClicked. Setting the presenter only sets a
 * bit, because the click callback reads the presenter when the tap happens.
 */
package app.databinding;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.PurchaseProPresenter;

import app.databinding.font.ViewUtils;

public class PurchaseProIndividualBinding extends PurchaseProItemBindingBase implements BindingClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The include sits inside the view at slot 1, and its binding is stored at slot 10 of the
        // 16-slot array built by mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        sIncludes.setIncludes(1,
            new String[]{"purchase_pro_buy_button"},
            new int[]{10},
            new int[]{R.layout.purchase_pro_buy_button});
        // Views with no binding expression are found by id and placed at slots 11 to 15.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.purchaseProAvatar, 11);
        sViewsWithIds.put(R.id.purchaseProTitleBadge, 12);
        sViewsWithIds.put(R.id.purchasePro18PerMonth, 13);
        sViewsWithIds.put(R.id.purchaseProDelimiter, 14);
        sViewsWithIds.put(R.id.purchasePro12PerMonth, 15);
    }
    // views
    @NonNull
    private final android.widget.ScrollView scrollView;
    @NonNull
    private final android.widget.RelativeLayout container;
    @NonNull
    private final android.widget.TextView title;
    @NonNull
    private final android.widget.TextView subtitle;
    @NonNull
    private final android.widget.TextView description;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    /**
     * All bits are set until invalidateAll narrows the value to 0x4.
     */
    private long mDirtyFlags = -1L;

    @SuppressLint("RestrictedApi")
    public PurchaseProIndividualBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private PurchaseProIndividualBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: the included buy-button binding.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (PurchaseBinding) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.view.View) bindings[14]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.TextView) bindings[8]
        );
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.container = (android.widget.RelativeLayout) bindings[1];
        this.container.setTag(null);
        this.title = (android.widget.TextView) bindings[5];
        this.title.setTag(null);
        this.subtitle = (android.widget.TextView) bindings[7];
        this.subtitle.setTag(null);
        this.description = (android.widget.TextView) bindings[9];
        this.description.setTag(null);
        this.purchaseProTitle.setTag(null);
        // Registers the included binding as local field 0, so its property changes reach
        // onFieldChange.
        setContainedBinding(this.buyButtonInclude);
        this.avatar.setTag(null);
        this.badge.setTag(null);
        this.price18.setTag(null);
        this.price12.setTag(null);
        setRootTag(root);

        // listeners
        this.clickListener = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // The include must be invalidated as well, or it would keep its old bindings when this
        // screen is fully refreshed.
        buyButtonInclude.invalidateAll();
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
        // A pending rebind in the include counts as pending for this screen too.
        if (buyButtonInclude.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBuyButtonInclude((PurchaseBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBuyButtonInclude(PurchaseBinding BuyButtonInclude, int fieldId) {
        // Field id 0 means the include reported a change to the whole object: this sets 0x1 and
        // returns true, so a rebind is scheduled. Other ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passed on so that the included binding uses the same lifecycle owner as this screen.
        buyButtonInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 13 is the only variable id accepted; other ids return false.
        if (13 == variableId) {
            setListener((PurchaseProPresenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setListener(@Nullable PurchaseProPresenter Listener) {
        // No view is redrawn for the new presenter. The click callback reads this field when a tap
        // arrives.
        this.listener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Font weights and the avatar listener are applied only on a full refresh, that is after
        // construction or invalidateAll. Changes to the include or to the presenter skip this
        // block.
        if ((dirtyFlags & 0x4L) != 0) {
                ViewUtils.setFontWeight(this.title, "light");
                ViewUtils.setFontWeight(this.subtitle, "light");
                ViewUtils.setFontWeight(this.description, "light");
                ViewUtils.setFontWeight(this.purchaseProTitle, "light");
            this.avatar.setOnClickListener(this.clickListener);
                ViewUtils.setFontWeight(this.badge, "light");
                // price18 gets the "extra" weight, while every other text view here gets "light".
                ViewUtils.setFontWeight(this.price18, "extra");
                ViewUtils.setFontWeight(this.price12, "light");
        }
        // Runs the include's own pending bindings after this screen's, on every pass whatever the
        // flags.
        executeBindingsOn(buyButtonInclude);
    }
    // callback impls
    @Override
    @SuppressLint("RestrictedApi")
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {

        // localize variables for thread safety
        // listener
        PurchaseProPresenter listener = this.listener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        // The local copy keeps the null check and the call on the same presenter; with none set,
        // the tap does nothing. sourceId is not checked, because the avatar is the only view given
        // this listener.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {

            listener.onCloseClicked();
        }
    }
    /* flag mapping
        flag 0 (0x1L): BuyButtonInclude
        flag 1 (0x2L): listener
        flag 2 (0x4L): null
        flag mapping end*/
}
