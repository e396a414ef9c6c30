/*
 * Uploads the user's chosen disciplines to the profile once. The JSON array string stored in
 * preferences, under the key passed in the intent, is sent by PUT to profile/me. A 200 reply marks
 * the upload done and stores the returned profile and its disciplines. The done flag is checked
 * first, so after one success later intents do nothing.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AppPrefs;

public class DisciplinesPutService extends IntentService
{
	/**
	 * Intent extra name under which callers pass the preferences key that holds the disciplines
	 * string.
	 */
	public static String extraKey = "KEY";

	public DisciplinesPutService()
	{
		super("DisciplinesPutService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (AppPrefs.isDisciplinesSent(this)) {
			return;
		}

		String disciplinesKey = intent.getStringExtra(extraKey);

		Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("profile").appendPath("me");

		try {
			JsonObjectWrapper postData = new JsonObjectWrapper();
			String disciplines = AppPrefs.getString2(this, disciplinesKey);
			// The value "none" skips the upload without setting the sent flag, so a later intent
			// tries again; the flag is likewise left unset on any non-200 reply.
			if ("none".equals(disciplines)) {
				return;
			}

			postData.put("disciplines", new JsonArrayWrapper(disciplines));

			final String token = AppPrefs.getAccessToken(this);
			ApiUrls api = ApiUrls.HttpMethod.PUT.create(null, token, uri.toString(), postData.toString(), AppPrefs.getAppLanguage(this));
			String status = api.perform();
			if (token == null || !token.equals(AppPrefs.getAccessToken(this))) {
				return;
			}
			if ("OK_STATUS".equals(status)) {
				String body = api.getResponse();
				JsonObjectWrapper json = new JsonObjectWrapper(body);
				int responseStatus = json.getInt("RESPONSE_STATUS");
				if (responseStatus == 200) {
					AppPrefs.setDisciplinesSent(this, true);

					String response = json.getText("RESPONSE_TEXT");
					json = new JsonObjectWrapper(response);

					AppPrefs.saveUserJson(response, this);
					AppPrefs.setDisciplines(this, json.getJSONArray("disciplines").toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
