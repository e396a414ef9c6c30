/*
 * Toggles a like on a photo or video, sending PUT when the parcelled explorable is marked liked
 * and DELETE otherwise, to user_content/{type}/{media id}/like. Success returns quietly. Every
 * other outcome falls through to a failure message that carries the explorable back in a bundle,
 * with its owner set to the current user.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import app.prefs.MessageHelper;

import app.prefs.AppPrefs;

public class LikeService extends IntentService
{
	public LikeService()
	{
		super("LikeService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Explorable explorable = intent.getParcelableExtra("EXPLORABLE");

		Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("user_content")
                .appendPath(explorable.isStaffPick() ? "photos" : "videos")
                .appendPath(Long.toString(explorable.getMediaId()))
				.appendPath("like");

		if (explorable.isUserLiked()) {
            AppPrefs.incrementRatingLikes(this);
		}

        ApiUrls api = explorable.isUserLiked() ?
				ApiUrls.HttpMethod.PUT.create(null, AppPrefs.getAccessToken(this), uri.toString(), null, AppPrefs.getAppLanguage(this)) :
				ApiUrls.HttpMethod.DELETE.create(null, AppPrefs.getAccessToken(this), uri.toString(), null, AppPrefs.getAppLanguage(this));

		String status = api.perform();
		if ("OK_STATUS".equals(status)) {
            String body = api.getResponse();
            if (body == null) {
                return;
            }

			try {
				JsonObjectWrapper json = new JsonObjectWrapper(body);
				int responseStatus = json.optInt("RESPONSE_STATUS");
				// A like succeeds only on 200 or 201, while an unlike also accepts 204. Any other
				// status, a body that fails to parse, or a non-OK request reaches the failure
				// message below. A null body on an OK request ends silently.
				if (responseStatus == 200 || responseStatus == 201) {
					if (explorable.isUserLiked()) {
						// only likes are recorded
						AppPrefs.recordLike(this);
					}
					return;
				} else if (explorable.isUserLiked()) {
				} else if (responseStatus == 204) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// show message
		try {
			explorable.setOwner(AppPrefs.getUser(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle data = new Bundle();
		data.putParcelable("EXPLORABLE", explorable);
		int msg = explorable.isUserLiked() ? R.string.unLikeFailed : R.string.likeFailed;
		MessageHelper.showMessageWithData(this, getString(msg), data);
	}
}
