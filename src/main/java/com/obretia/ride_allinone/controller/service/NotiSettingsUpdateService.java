/*
 * Pushes push-notification settings to the server after one setting has changed locally. The new
 * value is read from preferences under the SETTING key. Every other setting defined by
 * NotificationSettingsActivity.NotificationSetting is sent with it in a single PUT to
 * settings/push_notifications. A 200 reply with RESPONSE_TEXT replaces the stored settings with
 * the server's copy and sends a local broadcast so listeners can refresh.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.NotificationSettingsActivity;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.MessageHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;

public class NotiSettingsUpdateService extends IntentService
{
	public NotiSettingsUpdateService()
	{
		super("NotiSettingsUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String key = intent.getStringExtra("SETTING");
		// The stored value is taken as already holding the new state; it is what gets sent, and
		// the rollback path flips it.
		boolean newValue = AppPrefs.getBoolean2(this, key);

		if (!ApiUrls.isNetworkAvailable()) {
			saveSettingAndNotify(getString(R.string.no_internet), key);
			return;
		}

		JSONObject postData;
		try {
			postData = new JsonObjectWrapper();
			postData.put(key, newValue);

			for (NotificationSettingsActivity.NotificationSetting setting :	NotificationSettingsActivity.NotificationSetting.values()) {
				if (!setting.key.equals(key)) {
					postData.put(setting.key, AppPrefs.getBoolean2(this, setting.key));
				}
			}
		} catch (JSONException e) {
			saveSettingAndNotify(getString(R.string.error), key);
			e.printStackTrace();
			return;
		}

		Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("settings")
				.appendPath("push_notifications");

		ApiUrls api = ApiUrls.HttpMethod.PUT.create(null, AppPrefs.getAccessToken(this), uri.toString(), postData.toString(), AppPrefs.getAppLanguage(this));
		String status = api.perform();
		String body = api.getResponse();

		if ("OK_STATUS".equals(status) && body != null) {
			try {
				JsonObjectWrapper json = new JsonObjectWrapper(body);
				int responseStatus = json.optInt("RESPONSE_STATUS");
				if (responseStatus == 200 && body.contains("RESPONSE_TEXT")) {
					String response = json.getText("RESPONSE_TEXT");
					json = new JsonObjectWrapper(response);
					AppPrefs.saveNotificationSettings(this, json);
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							new Intent("com.obretia.ride_allinone.noti_settings_update"));
				}
			} catch (JSONException e) {
				String message = getString(R.string.toast_json_error, e.getMessage());
				saveSettingAndNotify(message, key);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flips the stored boolean for key back and shows message. It is used when the change cannot
	 * be sent (offline or a JSON build error) or when the reply cannot be parsed.
	 */
	private void saveSettingAndNotify(String message, String key)
	{
		AppPrefs.toggleBoolean(this, key);
		MessageHelper.showMessage(this, message);
	}
}
