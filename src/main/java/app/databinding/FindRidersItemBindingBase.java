package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.CoachItemViewModel;

/**
 * Binds one coach list entry. The listener is the item view model, set by a subclass and possibly
 * null.
 */
public abstract class FindRidersItemBindingBase extends ViewDataBinding {
  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView detail;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final TextView emailButton;

  @NonNull
  public final TextView phoneButton;

  @NonNull
  public final TextView messageButton;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView badge;

  @NonNull
  public final TextView actionLabel;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView footer;

  protected CoachItemViewModel listener;

  /**
   * Many parameters share the TextView type. Their order must match the subclass's super call
   * exactly, because the compiler cannot catch a swap.
   */
  protected FindRidersItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView avatar, TextView name, TextView subtitle, TextView detail,
      RelativeLayout findRidersListItemRowLayout, RelativeLayout findRidersListItemClickableArea,
      TextView emailButton, TextView phoneButton, TextView messageButton, TextView status,
      TextView badge, TextView actionLabel, ImageView icon, TextView footer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatar = avatar;
    this.name = name;
    this.subtitle = subtitle;
    this.detail = detail;
    // container is the clickable area, not the row layout.
    this.container = findRidersListItemClickableArea;
    this.emailButton = emailButton;
    this.phoneButton = phoneButton;
    this.messageButton = messageButton;
    this.status = status;
    this.badge = badge;
    this.actionLabel = actionLabel;
    this.icon = icon;
    this.footer = footer;
  }

  public abstract void setListener(CoachItemViewModel listener);
}
