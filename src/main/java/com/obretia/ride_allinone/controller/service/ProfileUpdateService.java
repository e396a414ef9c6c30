/*
 * Refreshes the signed-in user's profile from the server and stores it locally. onHandleIntent
 * GETs profile/me while online and signed in, and on a 200 reply hands RESPONSE_TEXT to
 * saveProfileJson. saveProfileJson can also be called directly; it writes the raw JSON and the
 * parsed fields to AppPrefs, then runs a TrickProgressTask over the same profile.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.Location;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AppPrefs;

import sync.TrickProgressTask;

public class ProfileUpdateService extends IntentService
{
	public ProfileUpdateService()
	{
		super("ProfileUpdateService");
	}

	/**
	 * save profile info
	 * @param profile json representation of profile
	 * @param context context
	 */
	public static void saveProfileJson(String profile, Context context)  {
		try {
			JsonObjectWrapper json = new JsonObjectWrapper(profile);
			Location location = Location.fromJson(json.optJSONObject("location"));
			JSONArray followerIds = json.optJSONArray("follower_ids");
			JSONArray followeeIds = json.optJSONArray("following_ids");
			JSONArray disciplines = json.optJSONArray("disciplines");
			// Nothing is stored unless follower_ids, following_ids and disciplines are all present
			// as arrays; a profile missing any of them is ignored, and JSON errors are only
			// logged.
			if (followerIds == null || followeeIds == null || disciplines == null) {
				return;
			}

			AppPrefs.saveUserJson(profile, context);
            boolean isPro = false;
            // The pro flag comes from features.pro and stays false when features is absent or
            // lacks it.
            JSONObject features = json.optJSONObject("features");
            if (features != null) {
                isPro = features.optBoolean("pro", false);
            }
            AppPrefs.saveUser(context, json.optNullableString("first_name"), json.optNullableString("last_name"),
					json.optNullableString("username"),
					json.optInt("following_count"), json.optInt("followers_count"),
					json.optNullableString("email"), json.optBoolean("is_supervisor"),
					followeeIds.toString(), followerIds.toString(), disciplines.toString(),
                    json.optNullableString("photo"), json.optNullableString("background_image"),
					location.city, location.region, location.country,
                    json.optJSONObject("push_notification_settings"), isPro);
			// The task receives the profile wrapped as {"RESPONSE": profile}.
			new TrickProgressTask(new JsonObjectWrapper().put("RESPONSE", profile).toString(),
					null).perform();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (!ApiUrls.isNetworkAvailable()) {
			return;
		}

		if (AppPrefs.getAccessToken(this) == null) return;

		Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("profile")
					.appendPath("me");

		final String token = AppPrefs.getAccessToken(this);
		ApiUrls api = ApiUrls.HttpMethod.GET.create(null, token, uri.toString(), null, AppPrefs.getAppLanguage(this));
		// The request status is not checked; the body is parsed directly, and a body that is not
		// JSON or lacks RESPONSE_STATUS ends in the catch block.
		api.perform();
		if (token == null || !token.equals(AppPrefs.getAccessToken(this))) {
			return;
		}

		String body = api.getResponse();
		try {
			JsonObjectWrapper json = new JsonObjectWrapper(body);
			int responseStatus = json.getInt("RESPONSE_STATUS");
			if (responseStatus == 200) {
				saveProfileJson(json.getText("RESPONSE_TEXT"), this);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
