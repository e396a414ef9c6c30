/*
 * Registers the stored push token with the server by POSTing {"registration_id": token} to
 * profile/push_notification_tokens/gcm, and records the registration on success.
 * FcmRegistrationState acts as a shared running flag. A call that finds it set returns at once,
 * and the flag is cleared on each return path inside the handler and after the try block. When the
 * server answers 204, survey choices saved per TourActivity.TourPage are logged to Firebase
 * Analytics.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import requests.ApiUrls;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.TourActivity;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import app.prefs.AppPrefs;
import app.prefs.FcmRegistrationState;

public class RegisterFcmService extends IntentService
{
    public RegisterFcmService() {
        super("RegisterFcmService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Being offline, or finding a registration already in progress, skips the attempt without
        // touching the flag.
        if (!ApiUrls.isNetworkAvailable() || FcmRegistrationState.getInstance().isRunning()) {
            return;
        }

        FcmRegistrationState.getInstance().setRunning(true);
        try {
            // Without a stored push token there is nothing to register, so the flag is cleared
            // before returning.
            String token = AppPrefs.getToken(this);
            if (token == null) {
                FcmRegistrationState.getInstance().setRunning(false);
                return;
            }

            Uri.Builder uri = ApiUrls.baseUriBuilder().appendPath("profile")
                    .appendPath("push_notification_tokens")
                    .appendPath("gcm");

            final String accessToken = AppPrefs.getAccessToken(this);
            if (accessToken == null || !accessToken.equals(AppPrefs.getAccessToken(this))) {
                FcmRegistrationState.getInstance().setRunning(false);
                return;
            }

            String data = new JsonObjectWrapper()
                    .put("registration_id", token)
                    .toString();
            ApiUrls api = ApiUrls.HttpMethod.POST.create(null, accessToken, uri.toString(), data, AppPrefs.getAppLanguage(this));
            String status = api.perform();
            // If the access token changed during the request, the result belongs to the old token
            // and is discarded without saving the registration.
            if (!accessToken.equals(AppPrefs.getAccessToken(this))) {
                FcmRegistrationState.getInstance().setRunning(false);
                return;
            }

            if ("OK_STATUS".equals(status)) {
                // Registration is saved as done for any OK request, before the response status is
                // read.
                AppPrefs.saveRegistration(this, true, null);

                String body = api.getResponse();
                JsonObjectWrapper json = new JsonObjectWrapper(body);
                int responseStatus = json.getInt("RESPONSE_STATUS");
                if (responseStatus == 204) {
                    // send all collected survey choices
                    Application application = getApplication();
                    if (application instanceof RidersApplication) {
                        FirebaseAnalytics analytics =
                                ((RidersApplication)application).getAnalytics();
                        for (TourActivity.TourPage page : TourActivity.TourPage.values()) {
                            // Each page's choices are stored as a JSON array string, with "none"
                            // meaning no choices. Every choice becomes one cloud_message event
                            // with category, action and label fields.
                            String pageChoices = AppPrefs.getString2(this, page.name());
                            if (!"none".equals(pageChoices)) {
                                JsonArrayWrapper choices = new JsonArrayWrapper(pageChoices);
                                for (int i = 0; i < choices.length(); i++) {
                                    String choice = choices.getStringAt(i);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("category", "Survey results");
                                    bundle.putString("action", choice);
                                    bundle.putString("label", "choice");
                                    analytics.logEvent("cloud_message", bundle);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException | NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
        // Reached after success, after a handled failure, or after one of the caught exceptions,
        // so the next intent can run.
        FcmRegistrationState.getInstance().setRunning(false);
    }
}
