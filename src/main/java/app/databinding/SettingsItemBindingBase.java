/*
 * Base for a settings row binding. It exposes the label text view and holds the row's current
 * SettingItem in the field named account, which the subclass sets through setItem and reads both
 * when binding and on a tap.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.AccountSettingsActivity;
import com.obretia.ride_allinone.view.ProximaNovaTextViewBold;
import com.obretia.ride_allinone.view.ProximaNovaTextViewSemibold;

public abstract class SettingsItemBindingBase extends ViewDataBinding {
  @NonNull
  public final ProximaNovaTextViewBold settingsText;

  protected AccountSettingsActivity.SettingItem account;

  protected SettingsItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView go1, ProximaNovaTextViewSemibold settingsHint,
      ProximaNovaTextViewBold settingsText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsText = settingsText;
  }
}
