package com.obretia.ride_allinone;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.databinding.AccountSettingsBinding;
import app.databinding.CoachItemBinding;
import app.databinding.CoachListBinding;
import app.databinding.CoachOfferBinding;
import app.databinding.ContactEmailBinding;
import app.databinding.LocationItemBindingImpl;
import app.databinding.PurchaseBindingImpl;
import app.databinding.PurchaseProBinding;
import app.databinding.RidersFilterBinding;
import app.databinding.SearchListBindingImpl;
import app.databinding.SettingsItemBinding;
import app.databinding.SportItemBindingImpl;
import app.databinding.SportListBindingImpl;

/** The data-binding generator's mapper for the app's layouts: layout id -> its binding class. */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseArray<String> LAYOUTS = new SparseArray<>();
  static {
    LAYOUTS.put(R.layout.account_settings, "account_settings");
    LAYOUTS.put(R.layout.settings_item, "settings_item");
    LAYOUTS.put(R.layout.coach_list, "coach_list");
    LAYOUTS.put(R.layout.coach_list_item, "coach_list_item");
    LAYOUTS.put(R.layout.coach_offer, "coach_offer");
    LAYOUTS.put(R.layout.find_riders_contact_email, "find_riders_contact_email");
    LAYOUTS.put(R.layout.find_riders_filter, "find_riders_filter");
    LAYOUTS.put(R.layout.find_riders_location_item, "find_riders_location_item");
    LAYOUTS.put(R.layout.find_riders_location_list, "find_riders_location_list");
    LAYOUTS.put(R.layout.find_riders_sport_item, "find_riders_sport_item");
    LAYOUTS.put(R.layout.find_riders_sport_list, "find_riders_sport_list");
    LAYOUTS.put(R.layout.purchase_pro_buy_button, "purchase_pro_buy_button");
    LAYOUTS.put(R.layout.purchase_pro_common, "purchase_pro_common");
  }
  private static final String[] BR_NAMES = new String[20];
  static {
    BR_NAMES[BR._all] = "_all";
    BR_NAMES[BR.coach] = "coach";
    BR_NAMES[BR.coachItemViewModel] = "coachItemViewModel";
    BR_NAMES[BR.isPro] = "isPro";
    BR_NAMES[BR.listener] = "listener";
    BR_NAMES[BR.findRiderViewModel] = "findRiderViewModel";
    BR_NAMES[BR.item] = "item";
    BR_NAMES[BR.viewModel] = "viewModel";
    BR_NAMES[BR.contactEmailViewModel] = "contactEmailViewModel";
    BR_NAMES[BR.paywallInfo] = "paywallInfo";
    BR_NAMES[BR.presenter] = "presenter";
    BR_NAMES[BR.settingItem] = "settingItem";
    BR_NAMES[BR.account] = "account";
    BR_NAMES[BR.skuDetails] = "skuDetails";
    BR_NAMES[BR.sportItem] = "sportItem";
    BR_NAMES[BR.sportViewModel] = "sportViewModel";
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    String name = LAYOUTS.get(layoutId);
    if (name == null) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    if (!("layout/" + name + "_0").equals(tag)) {
      throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
    }
    if (layoutId == R.layout.account_settings) return new AccountSettingsBinding(component, view);
    if (layoutId == R.layout.settings_item) return new SettingsItemBinding(component, view);
    if (layoutId == R.layout.coach_list) return new CoachListBinding(component, view);
    if (layoutId == R.layout.coach_list_item) return new CoachItemBinding(component, view);
    if (layoutId == R.layout.coach_offer) return new CoachOfferBinding(component, view);
    if (layoutId == R.layout.find_riders_contact_email) return new ContactEmailBinding(component, view);
    if (layoutId == R.layout.find_riders_filter) return new RidersFilterBinding(component, view);
    if (layoutId == R.layout.find_riders_location_item) return new LocationItemBindingImpl(component, view);
    if (layoutId == R.layout.find_riders_location_list) return new SearchListBindingImpl(component, view);
    if (layoutId == R.layout.find_riders_sport_item) return new SportItemBindingImpl(component, view);
    if (layoutId == R.layout.purchase_pro_buy_button) return new PurchaseBindingImpl(component, view);
    if (layoutId == R.layout.purchase_pro_common) return new PurchaseProBinding(component, view);
    return new SportListBindingImpl(component, view);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout of the app has a merge root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag != null) {
      for (int i = 0; i < LAYOUTS.size(); i++) {
        if (("layout/" + LAYOUTS.valueAt(i) + "_0").equals(tag)) {
          return LAYOUTS.keyAt(i);
        }
      }
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return localId >= 0 && localId < BR_NAMES.length ? BR_NAMES[localId] : null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.DataBinderMapperImpl());
    return result;
  }
}
