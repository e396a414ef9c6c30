/*
 * Tells the server to clear related-activity notifications up to a timestamp by POSTing
 * {"before_timestamp": TIMESTAMP} to profile/related_activity/clear; it does nothing when offline,
 * and the reply is not inspected.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import app.prefs.AppPrefs;

public class NotiReadService extends IntentService
{
	public NotiReadService()
	{
		super("NotiReadService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (!ApiUrls.isNetworkAvailable()) {
			return;
		}

		try {
			// The timestamp is passed through exactly as the caller supplied it in the TIMESTAMP
			// extra.
			String time = intent.getStringExtra("TIMESTAMP");
			// must tell that there are no more notifications
			ApiUrls.HttpMethod.POST.create(null, AppPrefs.getAccessToken(this),
					ApiUrls.baseUriBuilder().appendPath("profile")
							.appendPath("related_activity")
							.appendPath("clear").toString(), new JsonObjectWrapper()
							.put("before_timestamp", time).toString(), AppPrefs.getAppLanguage(this)).perform();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
