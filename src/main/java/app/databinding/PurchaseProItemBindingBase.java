/*
 * Base for a purchase screen binding. It exposes the title, the included buy-button binding, the
 * avatar, the badge and two price texts, and holds the presenter that handles clicks. The subclass
 * passes every mapped view to the constructor, which keeps the ones listed as fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.PurchaseProPresenter;

public abstract class PurchaseProItemBindingBase extends ViewDataBinding {
  @NonNull
  public final TextView purchaseProTitle;

  @NonNull
  public final PurchaseBinding buyButtonInclude;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView badge;

  @NonNull
  public final TextView price18;

  @NonNull
  public final TextView price12;

  /**
   * Set by the subclass's setListener and read at tap time; null until set.
   */
  protected PurchaseProPresenter listener;

  protected PurchaseProItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout purchasePro12PerMonth, RelativeLayout purchasePro18PerMonth,
      ImageView purchaseProAvatar, TextView purchaseProTitle, PurchaseBinding buyButtonInclude,
      ImageView avatar, View purchaseProDelimiter, TextView badge, TextView price18,
      ImageView purchaseProTitleBadge, TextView price12) {
    super(_bindingComponent, _root, _localFieldCount);
    this.purchaseProTitle = purchaseProTitle;
    this.buyButtonInclude = buyButtonInclude;
    this.avatar = avatar;
    this.badge = badge;
    this.price18 = price18;
    this.price12 = price12;
  }
}
