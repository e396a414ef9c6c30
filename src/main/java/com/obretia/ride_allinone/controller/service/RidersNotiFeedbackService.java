/*
 * Reports push-notification feedback by sending PUT to push_notifications/feedback/{code} with the
 * stored access token; offline calls are skipped and the reply is ignored.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import app.prefs.AppPrefs;

public class RidersNotiFeedbackService extends IntentService
{
	public RidersNotiFeedbackService()
	{
		super("RidersNotiFeedbackService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (!ApiUrls.isNetworkAvailable()) {
			return;
		}

		Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("push_notifications")
				.appendPath("feedback")
				.appendEncodedPath(intent.getStringExtra("com.obretia.ride_allinone.feedback_code"));

		ApiUrls.HttpMethod.PUT.create(null, AppPrefs.getAccessToken(this), uri.toString(), null, AppPrefs.getAppLanguage(this)).perform();
	}
}
