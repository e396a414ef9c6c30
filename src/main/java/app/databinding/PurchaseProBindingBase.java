/*
 * Base for a purchase screen binding. It has three included button bindings for buying, restoring
 * and closing, plus the pro flag, the paywall data and the presenter that subclasses bind from.
 * Each of the three abstract setters is where a subclass stores its value and marks the binding
 * dirty.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.PurchaseProPresenter;
import com.obretia.ride_allinone.model.PaywallInfo;

public abstract class PurchaseProBindingBase extends ViewDataBinding {
  @NonNull
  public final PurchaseBinding buyButton;

  @NonNull
  public final PurchaseBinding restoreButton;

  @NonNull
  public final PurchaseBinding closeButton;

  /**
   * False until setIsPro is called.
   */
  protected boolean isPro;

  protected PaywallInfo paywallInfo;

  protected PurchaseProPresenter listener;

  protected PurchaseProBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      PurchaseBinding buyButton, PurchaseBinding restoreButton, PurchaseBinding closeButton,
      ImageView purchaseProImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buyButton = buyButton;
    this.restoreButton = restoreButton;
    this.closeButton = closeButton;
  }

  public abstract void setIsPro(boolean isPro);

  public abstract void setPaywallInfo(PaywallInfo paywallInfo);

  public abstract void setListener(PurchaseProPresenter listener);
}
