/*
 * Fetches the likes of one trick comment and builds a User for each entry in the reply's results
 * array. It checks whether the uid stored in AppPrefs is among those users. It broadcasts the user
 * list, the reply's count field and that flag, keyed by POST_QUESTION. The count comes from the
 * count field, not from the list size, and both are sent side by side.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.User;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.JsonArrayWrapper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;

public class TrickQuestionLikesService extends IntentService {

    public TrickQuestionLikesService() {
        super("TrickQuestionLikesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(!ApiUrls.isNetworkAvailable()) { //offline
            return;
        }
        long id=intent.getLongExtra("trickID", 0);
        long question=intent.getLongExtra("POST_QUESTION",-1);
        // Missing ids fall back to 0 and -1, and either one stops the service before any request
        // is made.
        if((id==0) || (question==-1)) {
            return;
        }
        // For trick 7 and comment 31 the path is tricks/7/comments/31/likes.
        Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(id)).appendPath("comments").appendPath(Long.toString(question)).appendPath("likes");
        ApiUrls result = ApiUrls.HttpMethod.GET.create(null, AppPrefs.getAccessToken(this), builder.toString(), null, AppPrefs.getAppLanguage(this));
        String status = result.perform();
        String response = result.getResponse();
        if ("OK_STATUS".equals(status)) {
            if (response != null) {
                try {
                    JsonObjectWrapper r = new JsonObjectWrapper(response);
                    if ((r.optInt("RESPONSE_STATUS") == 200) && response.contains("RESPONSE_TEXT")) {
                        JsonObjectWrapper j_trickInfo=new JsonObjectWrapper(r.getText("RESPONSE_TEXT"));
                        JsonArrayWrapper jsonArray=j_trickInfo.optJSONArray("results");
                        long userId=AppPrefs.getUid(this);
                        // Capacity matches the array length, or is 0 when results is absent; in
                        // that case an empty list is broadcast and userLiked stays false.
                        ArrayList<User> likeUsers=new ArrayList<>(jsonArray==null?0:jsonArray.length());
                        boolean userLiked=false;
                        if(jsonArray!=null)
                        for(int i=0;i<jsonArray.length();i++) {
                            JSONObject likeUser=jsonArray.getJSONObject(i);
                            User user=new User(likeUser);
                            likeUsers.add(user);
                            // Compares ids with ==. With three likers where the second has the
                            // stored uid, userLiked ends true and all three users are still added.
                            if(user.id==userId)
                                userLiked=true;
                        }
                        // The parcelable list uses the action string as its extra key, and
                        // COMMENT_LIKES_COUNT falls back to 0 through optInt.
                        Intent broadIntent = new Intent("com.obretia.ride_allinone.trick-question-likes")
                                .putParcelableArrayListExtra("com.obretia.ride_allinone.trick-question-likes", likeUsers)
                                .putExtra("COMMENT_LIKES_COUNT", j_trickInfo.optInt("count"))
                                .putExtra("IS_USER_LIKED", userLiked)
                                .putExtra("POST_QUESTION", question);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
