/*
 * Runs one content update pass on the service's worker thread. refreshAll calls the hello
 * endpoint, which returns notification counts, display settings and the list of sections that have
 * updates. syncNextSection then fetches and stores those sections one at a time, in the fixed
 * order disciplines, categories, tricks, recursing through fetchEndpoint and requestAndParse until
 * none remain; finishUpdate then saves the current time as the new update version. The
 * updatesAvailable list is the state shared along this chain, and each step removes the section it
 * fetches.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.JsonArrayWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.FcmRegistrationState;

import sync.CategorySync;
import sync.SportSync;
import sync.TrickProgressTask;
import sync.TrickSync;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class UpdateService extends IntentService {
    /**
     * Path segments of the hello and profile endpoints, held by UpdateKind and returned by the
     * getters at the end.
     */
    private static final String[] helloPath = new String[]{"hello"};
    private static final String[] profilePath = new String[]{"profile", "me"};

    public UpdateService() {
        super("UpdateService");
    }

    /**
     * REFRESH's action string doubles as the endpoint tag that requestAndParse dispatches on.
     */
    private enum UpdateKind {
        REFRESH(helloPath, "HELLO_CONNECTION"), PROFILE(profilePath, "GET_PROFILE");
        public final String[] pathSegments;
        public final String action;

        UpdateKind(String[] pathSegments, String action) {
            this.pathSegments = pathSegments;
            this.action = action;
        }
    }

    /**
     * For the tricks section the URL is base/tricks?lang=en&modified_since=<stored version>;
     * appendEncodedPath takes the name without escaping it.
     */
    private void fetchEndpoint(String endpoint, List<String> updatesAvailable) {
        Uri.Builder builder=ApiUrls.baseUriBuilder().appendEncodedPath(endpoint).appendQueryParameter("lang", AppPrefs.getAppLanguage(this));
        // When isDisabledFeature is true, no modified_since filter is sent; finishUpdate then also
        // deletes all stored progress.
        if(!AppPrefs.isDisabledFeature())
            builder.appendQueryParameter("modified_since", AppPrefs.getUpdateVersion(this));
            requestAndParse(builder.toString(), endpoint, updatesAvailable);
    }


    /**
     * The chain continues only when the task reports OK_STATUS; any other status ends the pass
     * without finishUpdate.
     */
    private void continueIfOk(TrickProgressTask task, List<String> updatesAvailable) {
        String status = task.perform();
        if ("OK_STATUS".equals(status)) {
            syncNextSection(updatesAvailable);
        }
    }

    /**
     * Testing names in a fixed order, not list order, syncs disciplines before categories and
     * categories before tricks whatever order the server gave. Other names are ignored. For
     * [tricks, disciplines] it fetches disciplines, then tricks, then calls finishUpdate.
     */
    private void syncNextSection(List<String> updatesAvailable) {
        String endpoint = null;
        if (updatesAvailable.contains("disciplines")) {
            endpoint = "disciplines";
        } else if (updatesAvailable.contains("categories")) {
            endpoint = "categories";
        } else if (updatesAvailable.contains("tricks")) {
            endpoint = "tricks";
        }
        if (endpoint == null) {
            finishUpdate();
        } else {
            // Removing the entry first is what lets the next call move on; remove drops only one
            // occurrence, so a name listed twice is fetched twice.
            updatesAvailable.remove(endpoint);
            fetchEndpoint(endpoint, updatesAvailable);
        }
    }

    /**
     * endpoint is either REFRESH's action or a section name. updatesAvailable is null for the
     * refresh call, which builds its own list from the reply.
     */
    private void requestAndParse(String url, String endpoint, List<String> updatesAvailable) {
        ApiUrls result = ApiUrls.HttpMethod.GET.create(null, AppPrefs.getAccessToken(this), url, null, AppPrefs.getAppLanguage(this));
        if( result==null)
            return;
        String status = result.perform();

        if ("OK_STATUS".equals(status)) {
            String response = result.getResponse();
            String lang = AppPrefs.getAppLanguage(this);

            if(UpdateKind.REFRESH.action.equals(endpoint)) {
                try {
                    JsonObjectWrapper r = new JsonObjectWrapper(response);
                    if ((r.getInt("RESPONSE_STATUS") != 200)) {
                        return;
                    }
                    JsonObjectWrapper j_response=new JsonObjectWrapper(r.getText("RESPONSE_TEXT"));
                    List<String> updates = new ArrayList<>();

                    // notifications_count, network_report_url, settings and both aspect ratios are
                    // read with throwing getters. If one is missing, the broadcast and all syncing
                    // are skipped, while preferences written before the failure stay written.
                    JSONObject notificationsJson = j_response.getJSONObject("notifications_count");
                    String networkReportUrl = j_response.getText("network_report_url");
                    AppPrefs.setNetworkReportAddress(this,networkReportUrl);
                    JSONObject settingsArray = j_response.getJSONObject("settings");
                    double landscapeRatio = settingsArray.getDouble("post_max_aspect_ratio_landscape");
                    AppPrefs.setLandscapeAspectRatio(this, landscapeRatio);
                    double portraitRatio = settingsArray.getDouble("post_max_aspect_ratio_portrait");
                    AppPrefs.setPortraitAspectRatio(this, portraitRatio);
                    // optLong gives 0 when total is missing, so the broadcast then reports no
                    // notifications.
                    long count = notificationsJson.optLong("total");
                    AppPrefs.setNotificationCount(this, count);
                    //notify
                    Intent broadIntent = new Intent("com.obretia.ride_allinone.notification-count");
                    broadIntent.putExtra("com.obretia.ride_allinone.notification-count", count);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadIntent);

                    JsonArrayWrapper updateArray = j_response.getJSONArray("updates_available");

                    for (int i = 0; i < updateArray.length(); i++) {
                        String update = updateArray.getStringAt(i);
                        updates.add(update);
                    }

                    // With no updates, the service stops itself and the update version keeps its
                    // old value; a push token the server lacks is still sent.
                    if (!updates.isEmpty()) {
                        syncNextSection(updates);
                    } else {
                        FcmRegistrationState.getInstance().onUpdateFinished();
                        stopSelf();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if(UpdateKind.PROFILE.action.equals(endpoint)) {
                try {
                    continueIfOk(new TrickProgressTask(new JsonObjectWrapper().put("RESPONSE",response).toString(), null), updatesAvailable);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("disciplines".equals(endpoint)) {
                // When a sync helper returns false the chain stops: later sections are not fetched
                // and finishUpdate never runs, so the update version keeps its old value and the
                // next pass requests the same changes again.
                if (SportSync.syncSports(response)) {
                    syncNextSection(updatesAvailable);
                }
            } else if ("categories".equals(endpoint)) {
                if (CategorySync.syncCategories(response)) {
                    syncNextSection(updatesAvailable);
                }
            } else if ("tricks".equals(endpoint)) {
                // Tricks are stored using the app language read above for this response.
                if (new TrickSync().syncTricks(lang, response)) {
                    syncNextSection(updatesAvailable);
                }
            } else if ("UpdateProgress".equals(endpoint)) {
            }
        }

    }

    /**
     * Stores whole seconds as a string, dropping the milliseconds: a clock of 12345678 ms is saved
     * as 12345.
     */
    private void finishUpdate() {
        AppPrefs.setUpdateVersion(this, String.valueOf(System.currentTimeMillis() / 1000));
        FcmRegistrationState.getInstance().onUpdateFinished();
        // Paired with the unfiltered fetch in fetchEndpoint, every stored progress row is deleted
        // when the feature flag is set.
        if (AppPrefs.isDisabledFeature()) {
            Log.d("RIDERS_UPDATE", "Deleting progress");
            AppComponent.getComponent().getDaoSession().getProgressDao().deleteAll();
        }

    }

    /**
     * Builds base/hello?modified_since=<version>&platform=android. Unlike fetchEndpoint it always
     * sends modified_since and adds no lang parameter.
     */
    private void refreshAll() {
        Uri.Builder builder=ApiUrls.baseUriBuilder();
        for(String part:UpdateKind.REFRESH.pathSegments) {
            builder.appendPath(part);
        }
        builder .appendQueryParameter("modified_since", AppPrefs.getUpdateVersion(this))
                .appendQueryParameter("platform", "android");
        requestAndParse(builder.toString(), UpdateKind.REFRESH.action, null);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
    	// Offline, the finished broadcast is still sent, so receivers waiting for the end of an
    	// update are notified either way.
    	if(!ApiUrls.isNetworkAvailable()) { //offline
    		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obretia.ride_allinone.update-finished"));
    		return;
    	}
        // The flag brackets the whole pass, because every request and sync in it runs
        // synchronously on this thread inside refreshAll.
        FcmRegistrationState.getInstance().setUpdating(true);
        refreshAll();
        FcmRegistrationState.getInstance().setUpdating(false);
        // sent however the pass ended: synced, nothing to update, or a failed request
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.obretia.ride_allinone.update-finished"));
    }

    /**
     * Both getters return the shared static arrays themselves, not copies.
     */
    static String[] getHelloPath() {
        return helloPath;
    }

    static String[] getProfilePath() {
        return profilePath;
    }
}
