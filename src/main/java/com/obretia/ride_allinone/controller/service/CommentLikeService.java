/*
 * Sends a like toggle for a trick comment to the server in the background. It sends DELETE when
 * the parcelled comment is marked liked and PUT otherwise, to the
 * tricks/{trick}/comments/{comment}/like path. A failed request shows a message that carries the
 * comment back in a bundle. TrickQuestionLikesService is then started with the trick id and
 * comment id, whatever the result.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.Question;

import app.prefs.MessageHelper;

import app.prefs.AppPrefs;

public class CommentLikeService extends IntentService
{
	public CommentLikeService()
	{
		super("CommentLikeService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Comment comment = (Comment) intent.getParcelableExtra("COMMENT");
		long trickId = intent.getLongExtra("TRICK_ID", 0);

        Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("tricks")
				.appendPath(Long.toString(trickId))
				.appendPath("comments")
				.appendPath(Long.toString(comment.id))
				.appendPath("like");

		// The local likes rating counter is bumped only when the comment is marked liked, before
		// the request runs and regardless of its outcome.
		if (comment.isUserLiked()) {
            AppPrefs.incrementRatingLikes(this);
		}

        String status = comment.isUserLiked() ?
				ApiUrls.HttpMethod.DELETE.create(null, AppPrefs.getAccessToken(this), uri.toString(), null, AppPrefs.getAppLanguage(this)).perform() :
				ApiUrls.HttpMethod.PUT.create(null, AppPrefs.getAccessToken(this), uri.toString(), null, AppPrefs.getAppLanguage(this)).perform();

		if (!"OK_STATUS".equals(status)) {
			Bundle data = new Bundle();
			data.putParcelable("COMMENT", comment);
			MessageHelper.showMessageWithData(this,
					getString(comment.isUserLiked() ? R.string.unLikeFailed : R.string.likeFailed),
					data);
		}

		startService(new Intent(this, TrickQuestionLikesService.class).
				putExtra("trickID", trickId).
				putExtra("POST_QUESTION", comment.id));
	}
}
