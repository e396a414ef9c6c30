/*
 * Base for bindings of the list screen: it keeps the filter summary views, the refresh layout and
 * the avatar image as public fields, and holds the FilterBinder that subclasses bind from.
 * Subclasses supply the views from their mapped binding array and implement setListener to store
 * the binder and schedule a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obretia.ride_allinone.controller.fragments.find.FilterBinder;
import com.obretia.ride_allinone.view.ProximaNovaTextViewMedium;

public abstract class FindRidersBindingBase extends ViewDataBinding {
  @NonNull
  public final ProximaNovaTextViewMedium coachName;

  @NonNull
  public final ProximaNovaTextViewMedium ridersCount;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ProximaNovaTextViewMedium noResultsText;

  @NonNull
  public final ProximaNovaTextViewMedium emptyText;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ImageView findRidersCoachAvatar;

  /**
   * Written by setListener in subclasses and read at bind time and click time; null until one is
   * set.
   */
  protected FilterBinder listener;

  protected FindRidersBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ProximaNovaTextViewMedium coachName, ProximaNovaTextViewMedium ridersCount,
      RelativeLayout container, ProximaNovaTextViewMedium noResultsText,
      ProximaNovaTextViewMedium emptyText, SwipeRefreshLayout refreshLayout,
      UltimateRecyclerView coachListView, ImageView findRidersCoachAvatar,
      LinearLayout findRidersSearchNoResultsContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coachName = coachName;
    this.ridersCount = ridersCount;
    this.container = container;
    this.noResultsText = noResultsText;
    this.emptyText = emptyText;
    this.refreshLayout = refreshLayout;
    this.findRidersCoachAvatar = findRidersCoachAvatar;
  }

  public abstract void setListener(FilterBinder listener);

  /**
   * Returns the binder last passed to setListener, or null if none has been set.
   */
  public FilterBinder getListener() {
    return listener;
  }
}
