/*
 * Sends locally queued content view counts to the server on a background intent, and stores them
 * again when the upload does not succeed. onHandleIntent takes the queued entries from AppPrefs,
 * groups their ids by content type into one POST body, and marks FcmRegistrationState busy while
 * it works. reportViewCounts is the shared path that re-adds each entry through AppPrefs.addView
 * after a failed or rejected upload.
 */
package com.obretia.ride_allinone.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import requests.ApiUrls;

import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AppPrefs;
import app.prefs.FcmRegistrationState;

public class ViewCountService extends IntentService {
    public ViewCountService()
    {
        super("ViewVountService");
    }

    /**
     * Re-adds each entry of the popped array one at a time. An entry whose id or content_type
     * cannot be read is skipped after its stack trace is printed, and the rest are still kept.
     */
    private void reportViewCounts (JsonArrayWrapper jArray)
    {
        for(int k=0; k<jArray.length(); k++) {
            try {
                JsonObjectWrapper o = jArray.getJSONObject(k);
                AppPrefs.addView(this, o.optLong("id"), o.optNullableString("content_type"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Returns before anything is popped, so with no network the views stay queued and the busy
        // flag is left untouched.
        if (!ApiUrls.isNetworkAvailable()) {
            return;
        }
        FcmRegistrationState.getInstance().setBusy(true);
        Uri.Builder carpoolURIBuilder = ApiUrls.baseUriBuilder();

        carpoolURIBuilder.appendPath("user_content");
        carpoolURIBuilder.appendPath("view_count");

        // Each failure branch below passes this array back to reportViewCounts so that its entries
        // are stored again.
        String idString = AppPrefs.popViews(this);
        JsonArrayWrapper jArray = null;
        try {
            jArray = new JsonArrayWrapper (idString);
            JSONArray videoArray = new JsonArrayWrapper();
            JSONArray photoArray = new JsonArrayWrapper();
            // Entries whose content_type is neither video nor photo are left out of the request.
            // They remain in jArray, so they are re-added if the upload fails.
            for (int i=0; i<jArray.length(); i++) {
                JsonObjectWrapper o = jArray.getJSONObject(i);
                if (Explorable.ExplorableType.VIDEO.getValue().equals(o.optNullableString("content_type"))) {
                    videoArray.put(o.optLong("id"));
                }
                else if (Explorable.ExplorableType.PHOTO.getValue().equals(o.optNullableString("content_type"))) {
                    photoArray.put(o.optLong("id"));
                }
            }

            JSONObject video = new JsonObjectWrapper();
            JSONObject photo = new JsonObjectWrapper();
            video.put("content_type", Explorable.ExplorableType.VIDEO.getValue());
            video.put("ids", videoArray);

            photo.put("content_type", Explorable.ExplorableType.PHOTO.getValue());
            photo.put("ids", photoArray);

            // The body has the form
            // {"views":[{"content_type":photo,"ids":[…]},{"content_type":video,"ids":[…]}]}, with
            // photo first. Both groups are sent even when their id list is empty.
            JSONArray viewArray = new JsonArrayWrapper();
            viewArray.put(photo);
            viewArray.put(video);
            JSONObject postDataObject = new JsonObjectWrapper();
            postDataObject.put("views", viewArray);
            ApiUrls httpResponse = ApiUrls.HttpMethod.POST.create(null, AppPrefs.getAccessToken(this), carpoolURIBuilder.toString(), postDataObject.toString(), AppPrefs.getAppLanguage(this));
            if("OK_STATUS".equals(httpResponse.perform())) {
                String respString = httpResponse.getResponse();
                JsonObjectWrapper jsonResponse = new JsonObjectWrapper(respString);
                int respCode = jsonResponse.getInt("RESPONSE_STATUS");
                // Only a RESPONSE_STATUS of 204 in the response body counts as success. Any other
                // code, such as 200 or 500, re-adds the whole batch.
                if (204 != respCode)
                    reportViewCounts(jArray);
            }
            else {
                reportViewCounts(jArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // jArray is null only when idString itself failed to parse, and then there is nothing
            // to re-add.
            if (null != jArray) {
                reportViewCounts(jArray);
            }
        }
        FcmRegistrationState.getInstance().setBusy(false);
    }
}
