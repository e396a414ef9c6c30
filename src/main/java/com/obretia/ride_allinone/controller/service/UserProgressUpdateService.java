/*
 * Sends a new progress value for one trick as a PUT. When the server confirms it, the service
 * stores the returned value in the local progress table, records the trick as learning or
 * completed in preferences, and starts TrickInfoService and ProfileUpdateService. Failure messages
 * name the trick, falling back to a not-found text when its name cannot be loaded.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.ProgressDao;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import app.trick.ProgressState;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.MessageHelper;

import app.prefs.AppComponent;
import app.prefs.AppPrefs;

import app.prefs.TrickRepository;

import sync.TrickProgressTask;

public class UserProgressUpdateService extends IntentService {

    public UserProgressUpdateService() {
        super("UserProgressUpdateService");
    }

    /**
     * A RidersException from the name lookup is replaced by the not-found string, so the failure
     * message is always shown.
     */
    private void showFailure(long tricId) {
        String trickName;
        try {
            trickName = TrickRepository.getTrickName(tricId, this);
        } catch (RidersException e) {
            trickName=getString(R.string.trickNotFoud);
        }
        MessageHelper.showMessage(this,getString(R.string.progressUpdateFailed, trickName));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing TRICK_ID reads as 0, and offline the failure message is still built for that
        // id.
        long trickId=intent.getLongExtra("TRICK_ID", 0);
        if(!ApiUrls.isNetworkAvailable()) {
            //network unavailable; no internet access
            showFailure(trickId);
            return;
        }

        int progress=intent.getIntExtra("progress", 0);
        // The completion counter goes up before the request is sent, so a 100 is counted even if
        // the upload later fails.
        if(progress==100) {
            //for every completed trick increase counter
            AppPrefs.incrementRatingTrickCompletes(this);
        }
        JSONObject progressJson=new JsonObjectWrapper();
        try {
            progressJson.put("progress",progress);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(trickId)).appendPath("progress");

        String accessToken=AppPrefs.getAccessToken(this);
        // The body is {"progress":N}, for example {"progress":100} for a completed trick.
        ApiUrls result = ApiUrls.HttpMethod.PUT.create(null, accessToken, builder.toString(), progressJson.toString(), AppPrefs.getAppLanguage(this));
        String status = result.perform();
        // If the stored token changed during the request, the reply belongs to another login and
        // is ignored without a message.
        if(accessToken==null || !accessToken.equals(AppPrefs.getAccessToken(this))) //login changed; i.e. same user as on init
            return;
        if ("OK_STATUS".equals(status)) {
            try {
                String response = result.getResponse();

                JsonObjectWrapper r = new JsonObjectWrapper(response);
                int statusCode=r.getInt("RESPONSE_STATUS");
                String trickProgress = r.getText("RESPONSE_TEXT");
                // getInt and getText run before this test, so a reply missing either key throws
                // into the catch. That case, any other status, or a reply without progress all end
                // without a message.
                if ((statusCode  == 200) || (statusCode  == 201)) {
                    JSONObject returnedProgress = new JsonObjectWrapper(trickProgress);
                    if (returnedProgress.has("progress")) {
                        ProgressDao progressDao = AppComponent.getComponent().getDaoSession().getProgressDao();
                        int savedProgress = returnedProgress.getInt("progress");
                        TrickProgressTask.saveTrickProgress(trickId, progressDao, savedProgress);
                        // The state comes from the value the server returned, not the one sent;
                        // any state other than NOT_STARTED or LEARNING is recorded as completed.
                        ProgressState trickProgressEnum = ProgressState.fromProgress(savedProgress);
                        if (trickProgressEnum != ProgressState.NOT_STARTED) {
                            if (trickProgressEnum == ProgressState.LEARNING) {
                                AppPrefs.recordLearningTrick(this, trickId);
                            } else {
                                AppPrefs.recordCompletedTrick(this, trickId);
                            }
                        }
                        // TrickInfoService gets only trickID, so with IS_CATEGORY defaulting to
                        // false it refreshes the per-trick info.
                        startService(new Intent(this, TrickInfoService.class).putExtra("trickID", trickId));
                        startService(new Intent(this, ProfileUpdateService.class));
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only a non-OK request status reaches this failure message.
            showFailure(trickId);//failure
        }
    }
}
