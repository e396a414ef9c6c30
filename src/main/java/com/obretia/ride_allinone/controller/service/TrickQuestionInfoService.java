/*
 * Fetches one comment of a trick, addressed by the trickID and POST_QUESTION extras, and parses it
 * with Question.fromJson. It broadcasts the result on the trick-question action together with both
 * ids. Every failure ends silently, with no broadcast and no message.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.Question;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;

public class TrickQuestionInfoService extends IntentService {

    public TrickQuestionInfoService() {
        super("RetreiveQuestionInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(!ApiUrls.isNetworkAvailable()) { //offline
            return;
        }
        long id=intent.getLongExtra("trickID", 0);
        long question=intent.getLongExtra("POST_QUESTION", -1);
        // 0 and -1 are the defaults for missing extras, so an intent lacking either id makes no
        // network call.
        if((id==0) || (question==-1)) {
            return;
        }
        // For trick 7 and comment 31 the path is tricks/7/comments/31.
        Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(id)).appendPath("comments").appendPath(Long.toString(question));
        ApiUrls result = ApiUrls.HttpMethod.GET.create(null, AppPrefs.getAccessToken(this), builder.toString(), null, AppPrefs.getAppLanguage(this));
        String status = result.perform();
        String response = result.getResponse();
        if ("OK_STATUS".equals(status)) {
            if (response != null) {
                try {
                    JsonObjectWrapper r = new JsonObjectWrapper(response);
                    if ((r.optInt("RESPONSE_STATUS") == 200) && response.contains("RESPONSE_TEXT")) {
                        JsonObjectWrapper j_trickInfo=new JsonObjectWrapper(r.getText("RESPONSE_TEXT"));
                        // The parsed Question is carried under the TRICK_ANSWERS_COUNT key;
                        // putExtra only accepts it because it is Parcelable or Serializable.
                        Intent broadIntent = new Intent("com.obretia.ride_allinone.trick-question").putExtra("POST_QUESTION", question).putExtra("TRICK_ANSWERS_COUNT", Question.fromJson(j_trickInfo)).putExtra("trickID", id);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
