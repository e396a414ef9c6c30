/*
 * Sends a like or dislike for a tip as a PUT. On a 200 or 201 reply it starts TrickTipGetService
 * to reload that tip, so listeners receive its new state through the get-trick-tip broadcast
 * rather than from this service. Without a TIP parcel nothing happens.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Tip;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import app.prefs.MessageHelper;

import app.prefs.AppPrefs;

public class TrickTipLikeService extends IntentService {

    public TrickTipLikeService() {
        super("TrickTipLikeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IS_LIKE defaults to true, so an intent without it sends a like; the last path segment is
        // like or dislike.
        boolean isLike=intent.getBooleanExtra("IS_LIKE", true);
        Tip tip=intent.getParcelableExtra("TIP");
        if(tip==null)
            return;
        Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(tip.trickId)).appendPath("tips").appendPath(Long.toString(tip.id)).appendPath(isLike?"like":"dislike");

        String accessToken=AppPrefs.getAccessToken(this);
        ApiUrls result = ApiUrls.HttpMethod.PUT.create(null, accessToken, builder.toString(), null, AppPrefs.getAppLanguage(this));
        String status = result.perform();
        // A change of the stored token during the request ends the call silently.
        if(accessToken==null || !accessToken.equals(AppPrefs.getAccessToken(this))) //login changed
            return;
        if ("OK_STATUS".equals(status)) {
            String response = result.getResponse();
            JsonObjectWrapper r = null;
            try {
                r = new JsonObjectWrapper(response);
                int statusCode=r.getInt("RESPONSE_STATUS");
                if (statusCode == 200 || statusCode == 201) { //update data
                    // The tip's id and trickId fill the TIP and TRICK_ID extras that
                    // TrickTipGetService requires before it will run.
                    startService(new Intent(this, TrickTipGetService.class).putExtra("TIP", tip.id).putExtra("TRICK_ID", tip.trickId));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shown only when the request status was OK_STATUS but the reply was neither 200 nor
            // 201 or could not be parsed; a non-OK status ends with no message.
            MessageHelper.showMessage(this, getString(R.string.likeFailed));
        }
    }
}
