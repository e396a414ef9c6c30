/*
 * Fetches one tip of a trick and broadcasts it as a Tip on the get-trick-tip action. The access
 * token is captured before the request and compared after it, so a reply that arrives after the
 * stored token changed is dropped without any message. Any other failure falls through to a
 * network-error message.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Tip;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;

import app.prefs.MessageHelper;

public class TrickTipGetService extends IntentService {

    public TrickTipGetService() {
        super("TrickTipGetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long tipId=intent.getLongExtra("TIP", -1);
        long trickId=intent.getLongExtra("TRICK_ID", -1);
        // Both TIP and TRICK_ID must be present, since -1 is the default for each missing extra.
        if(tipId == -1 || trickId == -1) {
            return;
        }
        Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(trickId)).appendPath("tips").appendPath(Long.toString(tipId));

        String accessToken=AppPrefs.getAccessToken(this);
        ApiUrls result = ApiUrls.HttpMethod.GET.create(null, accessToken, builder.toString(), null, AppPrefs.getAppLanguage(this));
        String status = result.perform();
        // This exit also skips the error message, because the request belonged to a different
        // login or to no login.
        if(accessToken==null || !accessToken.equals(AppPrefs.getAccessToken(this))) //login changed
            return;
        if ("OK_STATUS".equals(status)) {
                String response = result.getResponse();
                JsonObjectWrapper r = null;
                try {
                    r = new JsonObjectWrapper(response);
                    // getInt throws when RESPONSE_STATUS is missing, which leads to the catch and
                    // then to the error message.
                    if (r.getInt("RESPONSE_STATUS") == 200) {
                        String trickInfo = r.getText("RESPONSE_TEXT");
                        Tip tip=new Tip(trickInfo);
                        Intent broadIntent = new Intent("com.obretia.ride_allinone.get-trick-tip").putExtra("TIP", tip);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);
                        // This return is what keeps a successful fetch from reaching the error
                        // message below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        // Reached on a non-OK status, a non-200 reply or a JSON error; the Bundle passed is empty.
        MessageHelper.showMessageWithData(this, getString(R.string.networkError),new Bundle()); //failed
    }
}
