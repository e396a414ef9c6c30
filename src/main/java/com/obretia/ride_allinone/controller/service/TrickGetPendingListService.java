/*
 * Fetches the tricks/user_tricks list using the stored access token and language, on the service's
 * worker thread. It saves the RESPONSE_TEXT string in AppPrefs as the pending tricks, then sends a
 * local broadcast with no extras, so listeners must read the new value from preferences.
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class TrickGetPendingListService extends IntentService {


    public TrickGetPendingListService() {
        super("TrickGetPendingListService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath("user_tricks");
        ApiUrls result = ApiUrls.HttpMethod.GET.create(null, AppPrefs.getAccessToken(this), builder.toString(), null, AppPrefs.getAppLanguage(this));
        String status = result.perform();
        // Only a non-OK request status shows the network-error message; a null body, a non-200
        // RESPONSE_STATUS or a JSON error all end silently.
        if (!"OK_STATUS".equals(status)) {
            MessageHelper.showMessage(this, getString(R.string.networkError));
        } else {
            String response = result.getResponse();
            if (response != null) {
                try {
                    JsonObjectWrapper r = new JsonObjectWrapper(response);
                    // contains is a substring test on the raw body text, not a key lookup, and it
                    // runs before getText reads the key.
                    if ((r.optInt("RESPONSE_STATUS") == 200) && response.contains("RESPONSE_TEXT")) {
                        String trickInfo = r.getText("RESPONSE_TEXT");
                        Intent broadIntent = new Intent("com.obretia.ride_allinone.tricks-pending-list");
                        // The preference is written before the broadcast goes out, so a receiver
                        // that reads pending tricks when notified sees the new value.
                        AppPrefs.setPendingTricks(this, trickInfo);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
