/*
 * Fetches the first page of a user's tips with GET users/{id}/tips and parses it with
 * TipListFragment.parseTipPage. It sends the items, the next-page key and the total count in a
 * local broadcast. Any outcome other than a 200 reply that parses shows a network-error message.
 * The exception is a changed access token, which ends silently.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.util.ArrayList;

import app.tips.TipListFragment;

import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.MessageHelper;

import app.prefs.AppPrefs;
import app.prefs.ListDataController;

public class ProfileTipListUpdateService extends IntentService
{
	public ProfileTipListUpdateService()
	{
		super("ProfileTipListUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		long userId = intent.getLongExtra("USER_ID", -1);
		// -1 is the default for a missing USER_ID, so an intent without it does nothing.
		if (userId == -1) {
			return;
		}

		Uri.Builder uri = ApiUrls.baseUriBuilder()
				.appendPath("users")
				.appendPath(Long.toString(userId))
				.appendPath("tips");

		final String token = AppPrefs.getAccessToken(this);
		ApiUrls api = ApiUrls.HttpMethod.GET.create(null, token, uri.toString(), null, AppPrefs.getAppLanguage(this));
		String status = api.perform();
		// The token is compared before and after the request, so a reply fetched with a replaced
		// token is neither broadcast nor reported.
		if (token == null || !token.equals(AppPrefs.getAccessToken(this))) {
			return;
		}

		if ("OK_STATUS".equals(status)) {
			String body = api.getResponse();
			try {
				JsonObjectWrapper json = new JsonObjectWrapper(body);
				int responseStatus = json.getInt("RESPONSE_STATUS");
				if (responseStatus == 200) {
					body = json.getText("RESPONSE_TEXT");
					json = new JsonObjectWrapper(body);
					int total = json.optInt("count");
					ListDataController.PageResult result = TipListFragment.parseTipPage(json);
					// The action string is reused as the extra key for the tip items, and the cast
					// relies on parseTipPage's items being Parcelable.
					final Intent intent1 = new Intent("com.obretia.ride_allinone.update-profile-tips").putParcelableArrayListExtra
							("com.obretia.ride_allinone.update-profile-tips", (ArrayList<? extends Parcelable>) result.items)
							.putExtra("NEXT", result.forwardKey).putExtra("TIPS_COUNT", total);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		MessageHelper.showMessageWithData(this, getString(R.string.networkError), new Bundle());
	}
}
