/*
 * Builds the account settings screen as a data-bound list of options and runs the action behind
 * whichever one is tapped. SettingsViewModel turns the SettingOption values into SettingItems,
 * leaving out the one pro entry that doesn't match the user's pro state. Each item's perform call
 * hands the activity back to SettingOption.execute, which either starts another screen or calls
 * one of the activity's helpers. The layout and view model are rebuilt on every resume and after a
 * successful language change, so the pro entry follows the current state. Sign-out is confirmed in
 * a dialog, and a "Logout" string reply of "OK_STATUS" in showResult then sends the user to the
 * explore screen.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import actions.RatingPrompt;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import app.databinding.AccountSettingsBinding;
import app.prefs.AppPrefs;
import app.prefs.FcmRegistrationState;
import dialogs.AlertDialogFragment;
import dialogs.AlertListener;
import requests.ResponseType;
import sync.LogoutTask;
import me.tatarka.bindingcollectionadapter2.ItemBinding;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.ApiService;

public class AccountSettingsActivity extends BaseActivity {

	/**
	 * Declaration order is the order of rows on screen, because the view model walks values() in
	 * order. Each constant carries the string resource used as its label.
	 */
	public enum SettingOption {

		RESET_PASSWORD(R.string.reset_password),
		NOTIFICATIONS(R.string.notiSettings),
		CHANGE_LANGUAGE(R.string.selectLanguage),
		SHARE_APP(R.string.shareAppMenu),
		FEEDBACK(R.string.feedbackMenu),
		BUY_PRO(R.string.purchaseRestore),
		YOU_HAVE_PRO(R.string.purchaseProMenuItemHas),
		SIGN_OUT(R.string.logout);

		public final int labelRes;

		SettingOption(int labelRes) {
			this.labelRes = labelRes;
		}

		/**
		 * Dispatches on the constant. Reset password and notifications start a screen directly.
		 * Language, share and sign-out call back into the activity. Feedback goes to RatingPrompt.
		 * Both pro entries log an analytics event before opening the purchase screen.
		 */
		public void execute(AccountSettingsActivity activity) {
			switch (this) {
				case RESET_PASSWORD: {
					Intent intent = new Intent(activity, ResetPasswordActivity.class);
					activity.startActivity(intent);
					break;
				}
				case NOTIFICATIONS: {
					Intent intent = new Intent(activity, NotificationSettingsActivity.class);
					activity.startActivity(intent);
					break;
				}
				case CHANGE_LANGUAGE: {
					activity.openLanguageSettings();
					break;
				}
				case SHARE_APP: {
					activity.shareApp();
					break;
				}
				case FEEDBACK: {
					RatingPrompt.sendFeedbackEmail(activity);
					break;
				}
				case BUY_PRO: {
					// Only users without pro get the analytics user id set to the paywall label,
					// and this happens before the event is logged.
					if (!AppPrefs.hasPro(activity)) {
						Analytics.setUserId("Paywall : Restored");
					}
					Analytics.trackEvent(AnalyticsCategory.PURCHASE_PRO, "Open Purchase PRO", "From : Settings : No PRO yet");
					Navigator.startPurchasePro(activity);
					break;
				}
				case YOU_HAVE_PRO: {
					Analytics.trackEvent(AnalyticsCategory.PURCHASE_PRO, "Open Purchase PRO", "From : Settings : Has PRO");
					Navigator.startPurchasePro(activity);
					break;
				}
				case SIGN_OUT: {
					activity.showLogoutConfirm();
					break;
				}
			}
		}
	}

	/**
	 * Pairs an option with its activity, so a list row can trigger it through perform without
	 * knowing which option it holds.
	 */
	public static class SettingItem {

		public final SettingOption option;
		public final AccountSettingsActivity activity;

		public SettingItem(SettingOption option, AccountSettingsActivity activity) {
			this.option = option;
			this.activity = activity;
		}

		public void perform() {
			option.execute(activity);
		}
	}

	/**
	 * Holds the row list and the row layout binding that the account_settings layout binds to.
	 */
	public static class SettingsViewModel {

		public final ObservableList<SettingItem> items = new ObservableArrayList<>();
		public final ItemBinding itemBinding = ItemBinding.of(14, R.layout.settings_item);

		public SettingsViewModel(AccountSettingsActivity activity) {

			for (SettingOption option : SettingOption.values()) {

				// Exactly one of BUY_PRO and YOU_HAVE_PRO ends up in the list: with pro, BUY_PRO
				// is skipped, and without it YOU_HAVE_PRO is skipped. Either way a user sees seven
				// of the eight options.
				if (option == SettingOption.BUY_PRO && AppPrefs.hasPro(activity)) {

					// do not show "buy pro" option if user already has pro

				} else if (option == SettingOption.YOU_HAVE_PRO && !AppPrefs.hasPro(activity)) {

					// do not show "you have pro" option if user doesn't have pro

				} else {
					items.add(new SettingItem(option, activity));
				}
			}
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setupLayout();
	}

	private void setupLayout() {

		// Each call sets a new bound content view with a fresh view model, so the repeated calls
		// from onResume and onActivityResult pick up the current pro state.
		AccountSettingsBinding binding = DataBindingUtil.setContentView(this, R.layout.account_settings);
		binding.setAccount(new SettingsViewModel(this));

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.profileSettings);
			actionBar.setElevation(0);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	protected ScreenName getScreenName() {
		return ScreenName.SETTINGS;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here lets a return from the purchase screen show the pro entry that matches
		// the new state. Since onCreate already built the layout, the first resume builds it a
		// second time.
		setupLayout();
	}

	public void openLanguageSettings() {
		// The CHANGE_LANGUAGE ordinal doubles as the request code that onActivityResult matches,
		// and LanguageActivity receives the "JUST_FINISH" flag.
		startActivityForResult(new Intent(this, LanguageActivity.class).putExtra("JUST_FINISH", true), SettingOption.CHANGE_LANGUAGE.ordinal());
	}

	protected void showLogoutConfirm() {
		AlertDialogFragment.show(this,
			this.getString(R.string.yes),
			this.getString(R.string.no),
			this.getString(R.string.logout_confirm))
			.setListener(new AlertListener() {
				@Override
				public void onPositive(Bundle params) {
					// On confirm, the analytics user id is reset and the logout is tracked with
					// the stored uid. Then ApiService services stop and a LogoutTask goes to the
					// request helper with a handler named "Logout", the key showResult waits for.
					// Last, the FCM registration state is cleared.
					Analytics.setUserId("Login flow");
					Analytics.trackEvent(AnalyticsCategory.PROFILE, "Logout", Long.toString(AppPrefs.getUid(AccountSettingsActivity.this)));
					ApiService.stopServices();
					getRequestHelper().cancelTask(new LogoutTask(null, getRequestHelper().newHandler("Logout")));
					FcmRegistrationState.getInstance().clear();
				}

				@Override
				public void onNegative(Bundle params) {
				}
			});
	}

	public void shareApp() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareApp));
		sendIntent.setType("text/plain");
		// The chooser is only started when some installed app can handle a plain-text send.
		// Otherwise tapping share does nothing.
		if (sendIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(Intent.createChooser(sendIntent, getString(R.string.shareWay)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result from the language screen. It starts ProfileUpdateService,
		// passes RESULT_OK on to this activity's own caller, and rebuilds the layout so the labels
		// use the new language.
		if (requestCode == SettingOption.CHANGE_LANGUAGE.ordinal() && resultCode == RESULT_OK) {
			this.startService(new Intent(this, ProfileUpdateService.class));
			setResult(RESULT_OK);
			setupLayout();
		}
	}

	@Override
	public void showResult(final ResponseType type, final String responseKey, final String response) {

		// Errors get the base handling and then fall through, so a non-null error body still
		// reaches the logout check. Any other non-string reply is dropped.
		if (type == ResponseType.ERROR) {
			super.showResult(type, responseKey, response);
		} else if (type != ResponseType.STRING) {
			return;
		}

		if (response == null) {
			return;
		}

		// Only a reply under the "Logout" key whose text equals "OK_STATUS" leaves for the explore
		// screen. Replies under other keys are ignored.
		if (responseKey.equals("Logout") && "OK_STATUS".equals(response)) {
			startExplore(R.string.logout, this, null);
		}
	}
}
