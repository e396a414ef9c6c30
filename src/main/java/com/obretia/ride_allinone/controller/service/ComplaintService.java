/*
 * Files a complaint about a photo or video by sending PUT to
 * user_content/{photos|videos}/{id}/complaint with the stored access token and language; only a
 * failure is reported, as a message.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;

import app.prefs.MessageHelper;

import app.prefs.AppPrefs;

public class ComplaintService extends IntentService
{
	public ComplaintService()
	{
		super("ComplaintService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// IS_PHOTO defaults to true, so an intent without it targets the photos path; a missing
		// OBJECT_ID becomes 0.
		boolean isPhoto = intent.getBooleanExtra("IS_PHOTO", true);
		long itemId = intent.getLongExtra("OBJECT_ID", 0);

		Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("user_content")
                .appendPath(isPhoto ? "photos" : "videos")
                .appendPath(Long.toString(itemId))
				.appendPath("complaint");

		ApiUrls api = ApiUrls.HttpMethod.PUT.create(null, AppPrefs.getAccessToken(this), uri.toString(), null, AppPrefs.getAppLanguage(this));
		String status = api.perform();

		if (!"OK_STATUS".equals(status)) {
			MessageHelper.showMessage(this, getString(R.string.complaintFailed));
		}
	}
}
