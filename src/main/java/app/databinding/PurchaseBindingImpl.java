/*
 * A tap on the row goes through a BindingClickListener with source id 1 to
 * _internalCallbackOnClick, which reads the current view model and SKU at tap time. Setters only
 * record the value, set a dirty bit and schedule a rebind. executeBindings acts only on the
 * full-rebind bit, which attaches the click listener. Dirty bits are read and changed under the
 * object's lock because setters may run on a different thread from the rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.android.billingclient.api.SkuDetails;
import com.obretia.ride_allinone.controller.PurchaseProPresenter;

/**
 * Binding of purchase_pro_buy_button, one SKU row of the paywall: a tap on the row buys its SKU
 * through the presenter. Bits: 0x1 view model, 0x2 SKU, 0x4 full rebind.
 */
public class PurchaseBindingImpl extends PurchaseBinding implements BindingClickListener.Listener {
    @Nullable
    private final View.OnClickListener mCallback1;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with just the
     * full-rebind bit.
     */
    private long mDirtyFlags = -1L;

    public PurchaseBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Four views are mapped: indexes 0 to 3 are the root layout, the title, the price and the
        // progress bar, as the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private PurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RelativeLayout) bindings[0], (TextView) bindings[1],
                (TextView) bindings[2], (ProgressBar) bindings[3]);
        this.root.setTag(null);
        this.titleView.setTag(null);
        this.priceView.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        mCallback1 = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 9 selects the view model and 17 the SKU. Any other id returns false so the caller
        // knows the value was not used.
        if (9 == variableId) {
            setViewModel((PurchaseProPresenter) variable);
        } else if (17 == variableId) {
            setSkuDetails((SkuDetails) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setViewModel(@Nullable PurchaseProPresenter ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    public void setSkuDetails(@Nullable SkuDetails SkuDetails) {
        this.mSkuDetails = SkuDetails;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing in one locked step means a setter running during this pass sets
            // a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x4L) != 0) {
            this.root.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        PurchaseProPresenter viewModel = mViewModel;
        // With no view model set, a tap does nothing; a null SKU is passed on as it is.
        if (viewModel != null) {
            viewModel.onBuyClicked(mSkuDetails);
        }
    }
}
