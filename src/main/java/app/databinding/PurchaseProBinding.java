/*
 * Binds the paywall screen and its three included SKU rows. Setters store a value, set one dirty
 * bit and schedule a rebind. executeBindings maps each bit to the views it affects and then always
 * lets the row bindings run their own pending work. Invalidation, pending checks and the lifecycle
 * owner are forwarded to the three rows, so the screen behaves as one binding. Taps on restore and
 * close come back through BindingClickListener ids 1 and 2 and go to whichever
 * PurchaseProPresenter is set at tap time.
 */
package app.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.PurchaseProPresenter;
import com.obretia.ride_allinone.model.PaywallInfo;

/**
 * Binding of purchase_pro_common, the paywall: the paywall title and bullets, three SKU rows
 * (included purchase_pro_buy_button layouts), restore (hidden in donate mode, when the user is
 * already Pro) and close. Bits: 0x1 isPro, 0x2 paywall info, 0x4 listener, 0x8 full rebind.
 */
public class PurchaseProBinding extends PurchaseProBindingBase implements BindingClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten views are mapped in all. View 1 hosts the three purchase_pro_buy_button includes,
        // which are stored at binding indexes 6, 7 and 8.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(1,
                new String[]{"purchase_pro_buy_button", "purchase_pro_buy_button", "purchase_pro_buy_button"},
                new int[]{6, 7, 8},
                new int[]{R.layout.purchase_pro_buy_button, R.layout.purchase_pro_buy_button, R.layout.purchase_pro_buy_button});
        sViewsWithIds = new SparseIntArray();
        // The image has an id but no expressions, so it is only located, at index 9.
        sViewsWithIds.put(R.id.purchaseProImage, 9);
    }
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView bulletsView;
    @NonNull
    private final TextView restoreView;
    @NonNull
    private final TextView closeView;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    /**
     * Starts with every bit set, but the constructor's invalidateAll leaves only the full-rebind
     * bit 0x8.
     */
    private long mDirtyFlags = -1L;

    public PurchaseProBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private PurchaseProBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Indexes 6 to 8 become buyButton, restoreButton and closeButton in that order, each a
        // PurchaseBinding for one SKU row.
        super(bindingComponent, root, 0, (PurchaseBinding) bindings[6], (PurchaseBinding) bindings[7],
                (PurchaseBinding) bindings[8], (ImageView) bindings[9]);
        ((View) bindings[0]).setTag(null);
        ((View) bindings[1]).setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.bulletsView = (TextView) bindings[3];
        this.bulletsView.setTag(null);
        this.restoreView = (TextView) bindings[4];
        this.restoreView.setTag(null);
        this.closeView = (TextView) bindings[5];
        this.closeView.setTag(null);
        // Registering the rows as contained bindings makes a rebind they request run through this
        // binding's pass.
        setContainedBinding(this.buyButton);
        setContainedBinding(this.restoreButton);
        setContainedBinding(this.closeButton);
        setRootTag(root);
        mCallback1 = new BindingClickListener(this, 1);
        mCallback2 = new BindingClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        buyButton.invalidateAll();
        restoreButton.invalidateAll();
        closeButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any row also counts, so executePendingBindings on this binding covers
        // the whole screen.
        return buyButton.hasPendingBindings() || restoreButton.hasPendingBindings() || closeButton.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Id 4 is isPro, 12 the paywall info and 13 the listener; any other id returns false.
        if (4 == variableId) {
            setIsPro((Boolean) variable);
        } else if (12 == variableId) {
            setPaywallInfo((PaywallInfo) variable);
        } else if (13 == variableId) {
            setListener((PurchaseProPresenter) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setIsPro(boolean isPro) {
        this.isPro = isPro;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setPaywallInfo(@Nullable PaywallInfo paywallInfo) {
        this.paywallInfo = paywallInfo;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setListener(@Nullable PurchaseProPresenter listener) {
        this.listener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        buyButton.setLifecycleOwner(lifecycleOwner);
        restoreButton.setLifecycleOwner(lifecycleOwner);
        closeButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x9 means isPro or a full rebind, so after setIsPro(true) alone only the restore text
        // changes, and it becomes GONE.
        if ((dirtyFlags & 0x9L) != 0) {
            this.restoreView.setVisibility(isPro ? View.GONE : View.VISIBLE);
        }
        // 0xa means paywall info or a full rebind. Bullets ["A", "B"] show as two lines, "A" then
        // "B", and a null info clears both texts.
        if ((dirtyFlags & 0xaL) != 0) {
            PaywallInfo info = paywallInfo;
            this.titleView.setText(info != null ? info.title : null);
            this.bulletsView.setText(info != null && info.bullets != null ? TextUtils.join("\n", info.bullets) : null);
        }
        // Click listeners are attached only on a full rebind. The listener bit 0x4 causes no view
        // work because taps read this.listener when they happen.
        if ((dirtyFlags & 0x8L) != 0) {
            this.restoreView.setOnClickListener(mCallback1);
            this.closeView.setOnClickListener(mCallback2);
        }
        // Runs each row's pending bindings in the same pass, whether or not this binding had dirty
        // bits.
        executeBindingsOn(buyButton);
        executeBindingsOn(restoreButton);
        executeBindingsOn(closeButton);
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        PurchaseProPresenter listener = this.listener;
        if (listener == null) {
            return;
        }
        // Id 1 is restore, and every other id, in practice 2, is close.
        if (sourceId == 1) {
            listener.onRestoreClicked();
        } else {
            listener.onCloseClicked();
        }
    }
}
