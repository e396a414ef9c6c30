/*
 * Base for the settings-screen binding: it exposes the ListView found in the layout and holds the
 * current settings view model, which subclasses store and rebind through setAccount.
 */
package app.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.AccountSettingsActivity;

public abstract class AccountSettingsBindingBase extends ViewDataBinding {
  @NonNull
  public final ListView settingsList;

  protected AccountSettingsActivity.SettingsViewModel account;

  protected AccountSettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      ListView settingsList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.settingsList = settingsList;
  }

  public abstract void setAccount(AccountSettingsActivity.SettingsViewModel account);
}
