/*
 * Follows or unfollows a user on the server with PUT or DELETE on users/{id}/follow, then
 * reconciles local state with the result. Failures go through handleFollowFailure, which reports
 * the error and sets the stored following count and flag back the other way. Any reply that parses
 * starts ProfileUpdateService to refresh the profile.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import app.prefs.MessageHelper;

import app.prefs.AppPrefs;

public class FollowService extends IntentService
{
	public FollowService()
	{
		super("FollowService");
	}

	/**
	 * Shows the failure text with the user name (empty if null). It moves the stored following
	 * count by -1 for a failed follow or +1 for a failed unfollow, and stores the opposite of the
	 * attempted follow state for userId.
	 */
	private void handleFollowFailure(boolean isFollow, long userId, String userName)
	{
		MessageHelper.showMessage(this, getString(isFollow ? R.string.followFailed : R.string.unFollowFailed,
				userName == null ? "" : userName));
		AppPrefs.addFollowingCount(this, isFollow ? -1 : 1);
		AppPrefs.updateFollowing(this, userId, !isFollow);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		boolean isPut = intent.getBooleanExtra("FOLLOW", true);
		long userId = intent.getLongExtra("USER_ID", 0);
		String userName = intent.getStringExtra("USER_NAME");
		if (isPut) {
			// The friends rating counter rises for every follow intent, before the user id is
			// checked and before the request result is known.
			AppPrefs.incrementRatingFriends(this);
		}

		if (userId == 0) {
			return;
		}

		Uri.Builder uri = ApiUrls.baseUriBuilder()
				.appendPath("users")
				.appendPath(Long.toString(userId))
				.appendPath("follow");

		final String token = AppPrefs.getAccessToken(this);
		ApiUrls api = isPut ?
				ApiUrls.HttpMethod.PUT.create(null, token, uri.toString(), null, AppPrefs.getAppLanguage(this)) :
				ApiUrls.HttpMethod.DELETE.create(null, token, uri.toString(), null, AppPrefs.getAppLanguage(this));
		String status = api.perform();
		// The token is read before the request and compared after it, so a reply obtained with a
		// since-replaced token changes nothing locally.
		if (token == null || !token.equals(AppPrefs.getAccessToken(this))) {
			return;
		}

		if ("OK_STATUS".equals(status)) {
			String body = api.getResponse();
			if (body == null) {
				return;
			}

			try {

				JsonObjectWrapper json = new JsonObjectWrapper(body);
				int responseStatus = json.optInt("RESPONSE_STATUS");
				if (responseStatus == 200 || responseStatus == 201) {
					if (isPut) {
						// only follows are recorded
						AppPrefs.recordFollow(this);
					}
				} else if (responseStatus == 204) {
				} else {
					handleFollowFailure(isPut, userId, userName);
				}
                startService(new Intent(this, ProfileUpdateService.class));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			handleFollowFailure(isPut, userId, userName);
		}
	}
}
