/*
 * Base for the binding of one coach row in the list. It keeps the row's avatar, badge, text
 * fields, contact button and clickable area as public fields, and holds the CoachItemViewModel
 * that the row is bound from. A subclass maps the inflated views into the constructor arguments
 * and implements setCoachItemViewModel to store the model and rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.CoachItemViewModel;

public abstract class FindRidersItemBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView coachAvatar;

  @NonNull
  public final TextView coachItemBadge;

  @NonNull
  public final TextView coachItemDiscipline;

  @NonNull
  public final TextView coachItemDistance;

  @NonNull
  public final RelativeLayout coachItemLayout;

  @NonNull
  public final TextView coachItemLocation;

  @NonNull
  public final TextView coachItemRating;

  @NonNull
  public final TextView coachItemOffer;

  @NonNull
  public final TextView coachItemContact;

  @NonNull
  public final TextView coachItemOfferLabel;

  @NonNull
  public final TextView coachItemPriceLabel;

  @NonNull
  public final ImageView coachItemContactButton;

  @NonNull
  public final TextView coachItemPrice;

  /**
   * Written by the subclass in setCoachItemViewModel; null until a model is set.
   */
  protected CoachItemViewModel mCoachItemViewModel;

  protected FindRidersItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView coachAvatar, TextView coachItemBadge, TextView coachItemDiscipline, TextView coachItemDistance,
      RelativeLayout findRidersListItemRowLayout, RelativeLayout findRidersListItemClickableArea,
      TextView coachItemLocation, TextView coachItemRating, TextView coachItemOffer, TextView coachItemContact,
      TextView coachItemOfferLabel, TextView coachItemPriceLabel, ImageView coachItemContactButton, TextView coachItemPrice) {
    // localFieldCount tells the base class how many observable fields the subclass may register
    // listeners for.
    super(_bindingComponent, _root, _localFieldCount);
    this.coachAvatar = coachAvatar;
    this.coachItemBadge = coachItemBadge;
    this.coachItemDiscipline = coachItemDiscipline;
    this.coachItemDistance = coachItemDistance;
    // coachItemLayout is the clickable area, not the row layout.
    this.coachItemLayout = findRidersListItemClickableArea;
    this.coachItemLocation = coachItemLocation;
    this.coachItemRating = coachItemRating;
    this.coachItemOffer = coachItemOffer;
    this.coachItemContact = coachItemContact;
    this.coachItemOfferLabel = coachItemOfferLabel;
    this.coachItemPriceLabel = coachItemPriceLabel;
    this.coachItemContactButton = coachItemContactButton;
    this.coachItemPrice = coachItemPrice;
  }

  /**
   * Subclasses store the model in mCoachItemViewModel and schedule a rebind, so the row's views
   * are refreshed from the new model.
   */
  public abstract void setCoachItemViewModel(CoachItemViewModel viewModel);
}
