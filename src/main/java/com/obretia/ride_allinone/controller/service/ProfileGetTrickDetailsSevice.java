/*
 * Gathers a user's progress on one trick plus that user's profile and sends both as one local
 * broadcast. A GET on users/{user}/tricks/{trick}?fields=user_content yields the progress fields
 * and replies, which are packed into detailsIntent. A second GET on users/{user} adds an
 * ExtendedUser. The broadcast is sent only when both requests return 200 with RESPONSE_TEXT; any
 * failure or JSON error ends silently.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.util.ArrayList;
import java.util.List;

import app.trick.TrickRepliesFragment;

import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;

public class ProfileGetTrickDetailsSevice extends IntentService
{
	public ProfileGetTrickDetailsSevice()
	{
		super("ProfileGetTrickDetailsSevice");
	}

	/**
	 * Built by the first request and completed by the second within one onHandleIntent call; it is
	 * reassigned on each successful first request and is only broadcast within that same call.
	 */
	private Intent detailsIntent;
	@Override
	protected void onHandleIntent(Intent intent)
	{
		long userId = intent.getLongExtra("USER", 0);
		long trickId = intent.getLongExtra("TRICK_ID", 0);
		// Both USER and TRICK_ID default to 0, which is treated as missing, so either absent id
		// stops the work.
		if (userId == 0 || trickId == 0) {
			return;
		}

		Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("users")
				.appendPath(Long.toString(userId))
				.appendPath("tricks")
				.appendPath(Long.toString(trickId))
				.appendQueryParameter("fields", "user_content");
		ApiUrls.HttpMethod method = ApiUrls.HttpMethod.GET;
		String token = AppPrefs.getAccessToken(this);
		ApiUrls api = method.create(null, token, uri.toString(), null, AppPrefs.getAppLanguage(this));
		String status = api.perform();
		String body = api.getResponse();
		if ("OK_STATUS".equals(status) && body != null) {
			try {
				JsonObjectWrapper json = new JsonObjectWrapper(body);
				int responseStatus = json.optInt("RESPONSE_STATUS");
				if (responseStatus == 200 && body.contains("RESPONSE_TEXT")) {
					String response = json.getText("RESPONSE_TEXT");
					json = new JsonObjectWrapper(response);
					List<Explorable> replies = new ArrayList<>();
					//parse replies
					JsonObjectWrapper userContent = json.optJSONObject("user_content");
					if (userContent != null) {
						// Replies come from user_content.object_list; a missing object or array
						// leaves the list empty rather than failing.
						JsonArrayWrapper array = userContent.optJSONArray("object_list");
						if (array != null) {
							TrickRepliesFragment.addRepliesFrom(replies, array, AppUtils
									.getScreenSize(this), 0);
						}
					}
					//convert to put to intent..
					ArrayList<Explorable> repliesToIntent = new ArrayList<>(replies.size());
					for (Explorable reply : replies) {
						repliesToIntent.add(reply);
					}
					//fill intent with data
					detailsIntent = new Intent("com.obretia.ride_allinone.profile-trick-details")
							.putExtra("TRICK_ID", json.getLong("trick"))
							.putExtra("PROGRESS", json.optInt("progress"))
							.putExtra("LAST_MODIFIED", json.optNullableString("last_modified"))
							.putExtra("HAS_PROOF", json.optBoolean("has_proof"))
							.putExtra("HAS_REVIEW", json.optBoolean("has_review"))
							.putExtra("WAS_SHARED", json.optBoolean("was_shared"))
							.putParcelableArrayListExtra("REPLIES", repliesToIntent);
					//Now get user
					uri = ApiUrls.baseUriBuilder().appendPath("users").appendPath(Long.toString(userId));
					api = method.create(null, AppPrefs.getAccessToken(this), uri.toString(), null, AppPrefs.getAppLanguage(this));
					status = api.perform();
					body = api.getResponse();
					if ("OK_STATUS".equals(status) && body != null) {
						json = new JsonObjectWrapper(body);
						int userStatus = json.optInt("RESPONSE_STATUS");
						if (userStatus == 200 && body.contains("RESPONSE_TEXT")) {
							json = new JsonObjectWrapper(json.getText("RESPONSE_TEXT"));
							ExtendedUser user = ExtendedUser.fromJson(json);
							detailsIntent.putExtra("USER", user);
							LocalBroadcastManager.getInstance(this).sendBroadcast(detailsIntent);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
