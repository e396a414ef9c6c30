/*
 * Abstract binding base for a purchase view. It keeps the root layout, title, price and progress
 * bar views handed in by a subclass. It also declares setters for a SkuDetails and a
 * PurchaseProPresenter, which a subclass must implement to bind them.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.android.billingclient.api.SkuDetails;
import com.obretia.ride_allinone.controller.PurchaseProPresenter;

public abstract class PurchaseBinding extends ViewDataBinding {
    @NonNull
    public final TextView priceView;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final RelativeLayout root;
    /**
     * Both variables stay null until a subclass's setters assign them; this class itself reads
     * neither.
     */
    protected SkuDetails mSkuDetails;
    protected PurchaseProPresenter mViewModel;

    protected PurchaseBinding(final Object _internalComponentRoot, final View _root, final int _localFieldCount
, final RelativeLayout root, final TextView titleView, final TextView priceView, final ProgressBar progressBar) {
        super(_internalComponentRoot, _root, _localFieldCount);
        this.priceView = priceView;
        this.progressBar = progressBar;
        this.titleView = titleView;
        this.root = root;
    }
    public abstract void setViewModel(@Nullable PurchaseProPresenter ViewModel);
    public abstract void setSkuDetails(@Nullable SkuDetails SkuDetails);
}
