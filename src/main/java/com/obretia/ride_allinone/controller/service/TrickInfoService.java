/*
 * Loads summary data for one trick, or only a user count for a category or discipline, and
 * broadcasts it on the comment-trick-count action with the requested id as trickID. The
 * IS_CATEGORY extra chooses both the URL shape and how the reply is unpacked. A trick reply is
 * split into separate count, JSON-string and Tip extras, while a category reply is passed on whole
 * as one string. Nothing is sent when offline, on a non-OK status, on a non-200 reply or on a JSON
 * error.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.Tip;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;

public class TrickInfoService extends IntentService {

    public TrickInfoService() {
        super("TrickDiscussionCountService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(!ApiUrls.isNetworkAvailable()) { //offline
           return;
        }
        // When trickID is absent it reads as 0, and that 0 goes into the URL and the broadcast
        // unchanged.
        long id=intent.getLongExtra("trickID", 0L);
        boolean is_category=intent.getBooleanExtra("IS_CATEGORY",false);
        Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("tricks");

        // For a trick with id 42 the path is tricks/42/info with the long fields list. For a
        // category it is tricks/info?category=42&fields=user_count, or discipline=42 when IS_SPORT
        // is set.
        if (!is_category) {
            builder.appendPath(Long.toString(id));
        }
        builder.appendPath("info");
        if (is_category) {
            final String idKey =
                intent.getBooleanExtra("IS_SPORT", false) ? "discipline" : "category";
            builder.appendQueryParameter(idKey, Long.toString(id)).
                appendQueryParameter("fields", "user_count");
        } else {
            builder.appendQueryParameter("fields", "posts_count,trending_posts,comments_count,recent_comments,user_count,users,tip_count,tips,required_tricks,recommended_tricks");
        }
        ApiUrls result = ApiUrls.HttpMethod.GET.create(null, AppPrefs.getAccessToken(this), builder.toString(), null, AppPrefs.getAppLanguage(this));
        String status = result.perform();
        String response = result.getResponse();
        // The response is read before the status check, but it is used only when the status is
        // OK_STATUS.
        if ("OK_STATUS".equals(status)) {
            if (response != null) {
                try {
                    JsonObjectWrapper r = new JsonObjectWrapper(response);
                    if ((r.optInt("RESPONSE_STATUS") == 200) && response.contains("RESPONSE_TEXT")) {
                        String trickInfo = r.getText("RESPONSE_TEXT");
                        // The intent is built before the branch, so both reply shapes share the
                        // action and the trickID extra.
                        Intent broadIntent= new Intent("com.obretia.ride_allinone.comment-trick-count").putExtra("trickID", id);
                        if(!is_category) {
                            JsonObjectWrapper j_trickInfo=new JsonObjectWrapper(trickInfo);
                            JSONObject trendingPosts = j_trickInfo.optJSONObject("trending_posts");
                            JSONObject recentPosts = j_trickInfo.optJSONObject("recent_comments");
                            JSONObject users = j_trickInfo.optJSONObject("users");
                            JSONObject recommended_tricks = j_trickInfo.optJSONObject("recommended_tricks");
                            // tip_count and tips are read with getInt and getJSONObject, so a
                            // reply missing either one throws JSONException and skips the
                            // broadcast; the other keys fall back through opt methods, with optInt
                            // giving 0.
                            JSONObject required_tricks = j_trickInfo.optJSONObject("required_tricks");
                            // recent_comments, trending_posts, users, required_tricks and
                            // recommended_tricks fall back to an empty string when absent.
                            broadIntent.putExtra("TRICK_COMMENTS_COUNT", j_trickInfo.optInt("comments_count")).
                                    putExtra("TRICK_REPLIES_COUNT", j_trickInfo.optInt("posts_count")).
                                    putExtra("TRICK_RECENT_COMMENTS", recentPosts == null ? "" : recentPosts.toString()).
                                    putExtra("TRICK_POPULAR_REPLIES", trendingPosts != null ? trendingPosts.toString() : "").
                                    putExtra("TRICK_USERS_COUNT", j_trickInfo.optInt("user_count")).
                                    putExtra("TRICK_USERS",users == null ? "" : users.toString()).
                                    putExtra("TIP_COUNT",j_trickInfo.getInt("tip_count")).
                                    putExtra("TIPS",Tip.fromJsonArray(j_trickInfo.getJSONObject("tips").optJSONArray("object_list"))).
                                    putExtra("TRICK_REQUIRED_TRICKS", required_tricks == null ? "" : required_tricks.toString()).
                                    putExtra("TRICK_REQCOMMENDED_TRICKS",recommended_tricks == null ? "" : recommended_tricks.toString())
                            ;
                        } else {
                            // In category mode the action string doubles as the extra key, and its
                            // value is the raw RESPONSE_TEXT.
                            broadIntent.putExtra("com.obretia.ride_allinone.comment-trick-count",trickInfo);
                        }
                        // Reached only when no JSONException was thrown while the extras were
                        // being built.
                        LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
