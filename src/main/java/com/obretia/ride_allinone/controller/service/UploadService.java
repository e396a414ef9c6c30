/*
 * Runs one media upload per start intent: onHandleIntent copies the intent's extras into fields,
 * then either streams a file as multipart form data or, when no MEDIA_PATH is given, posts
 * metadata for a file id that is already known. Without a "URL" extra the file goes to Uploadcare,
 * and the returned file id is passed to sendMetadata, which posts discipline, tricks, location and
 * similar fields to the app's API. For a video with a thumbnail, the thumbnail is uploaded first
 * as a poster and the video second. Progress, errors and results go out as local broadcasts and
 * notifications, and a bound client can read them through LocalBinder's getters. The fields are
 * reset for each intent and read by every later method.
 */
package com.obretia.ride_allinone.controller.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.databinding.font.Sport;
import app.databinding.font.Trick;
import requests.ApiUrls;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.NotificationHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.UploadAcivity;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.SportDao;
import com.obretia.ride_allinone.model.TipVideo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it handles start intents one at a time on a worker thread, so the per-upload
 * fields belong to one upload at a time. Bound clients read the volatile fields from other
 * threads.
 */
public class UploadService extends IntentService {

    /**
     * uploadUrl holds either the caller's URL or the Uploadcare upload base. posterUrl stays null
     * until the poster upload returns its file id, and uploadFile and handleResponse use it to
     * tell the poster stage from the video stage.
     */
    private String uploadUrl, posterUrl, userToken, mediaPath, selfComment;
    private long[] trickIds;
    private String sportSlug, locality, thumbnailPath, previewFileId, mimeType, apiRatio;
    private double latitude, longitude;
    private long fileSize;
    private int notificationIndex;
    private boolean isVideo, locationEnabled;
    private boolean useUploadcare;
    private boolean profileMedia, uploadAvatar;
    /**
     * cancel2 sets this flag from a bound client's thread while the worker reads it, so the field
     * is volatile.
     */
    private volatile boolean cancelled;
    private int callerId;

    /**
     * These three are written on the worker thread and read by bound clients through the getters.
     */
    private volatile String errorMessage;
    private volatile int progress;
    private volatile TipVideo tipVideo;

    private Uri mediaUri;
    private Bundle extras;
    private Bitmap thumbnail;

    /**
     * The same binder is returned to every client, and it exposes this service instance.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    public UploadService() {
        super("UploadService");
    }

    /**
     * Locale.US forces a dot as the decimal separator whatever the device language is. Six
     * decimals are kept, so 48.8583701 becomes "48.858370".
     */
    public static String formatCoordinate(double coordinate) {
        return String.format(Locale.US, "%1$.6f", coordinate);
    }

    /**
     * The extension is taken from the path text. The map returns null when it has no type for that
     * extension.
     */
    private String mimeTypeOf(String url) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        return mimeTypeMap.getMimeTypeFromExtension(extension);
    }

    /**
     * ApiUrls takes the method, the token captured at intent start, the URL, the JSON body and the
     * app language. perform returns a status string, and the full answer is read through
     * getResponse.
     */
    private void postToServer(String url, String content, boolean put) {
        ApiUrls.HttpMethod method = put ? ApiUrls.HttpMethod.PUT : ApiUrls.HttpMethod.POST;
        ApiUrls apiUrls = method.create(null, userToken, url, content, AppPrefs.getAppLanguage(this));
        String response = apiUrls.perform();
        // The result is reported only while the stored access token still equals the one captured
        // when the intent started, so an upload that outlives a logout or an account switch
        // reports nothing.
        if (userToken != null && userToken.equals(AppPrefs.getAccessToken(this))) {
            if ("OK_STATUS".equals(response)) {
                // OK_STATUS only means an answer came; a refusal goes through the upload error handling.
                try {
                    JsonObjectWrapper answer = new JsonObjectWrapper(apiUrls.getResponse());
                    // On 200 or 201 the whole wrapped answer goes to showNotification, which
                    // unwraps RESPONSE_TEXT itself. On any other status the inner text is fed back
                    // through handleResponse with that status, so it takes the error-parsing path.
                    int status = answer.getInt("RESPONSE_STATUS");
                    if (status == 200 || status == 201) {
                        showNotification(apiUrls.getResponse(), 200, null);
                    } else {
                        handleResponse(new java.io.ByteArrayInputStream(answer.getText("RESPONSE_TEXT").getBytes()), status);
                    }
                } catch (JSONException | IOException e) {
                    showNotification(null, -1, "NETWORK_ERROR");
                }
            } else {
                // Any response other than OK_STATUS is shown as the message text, with code 0.
                showNotification(null, 0, response);
            }
        }
    }

    /**
     * Each call broadcasts the percentage with CALLER_ID and also stores it in the volatile
     * progress field for getProgress. The notification bar is updated only for Uploadcare uploads.
     */
    private void reportProgress(long uploaded, long fileSize, NotificationCompat.Builder builder) {
        Intent intent = new Intent("com.obretia.ride_allinone.upload-progress");
        progress = AppUtils.percentOf(uploaded, fileSize);
        intent.putExtra("com.obretia.ride_allinone.upload-progress", progress);
        intent.putExtra("CALLER_ID", callerId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        if (useUploadcare && builder != null) {
            builder.setProgress(100, progress, false);
            NotificationHelper.showNotification(this, notificationIndex, builder);
        }
    }

    /**
     * Reads the entire body into one string, joining the lines without their line breaks. A 200 or
     * 201 answer is treated as success and any other code as an error body. If cancelled is set,
     * the stream is closed and nothing is reported.
     */
    private void handleResponse(InputStream in, int httpCode)
            throws IOException {
        if (cancelled) {
            in.close();
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder responseText = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            responseText.append(line);
        }
        reader.close();
        in.close();

        String response = responseText.toString();
        if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_CREATED) {
            try {
                JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);

                // The Uploadcare answer's "file" value is the id of the stored file. When a
                // video's poster stage has just finished, the second upload starts here, nested
                // inside the first upload's response handling.
                if (useUploadcare) {
                    String uploadcareFileId = jsonObject.getText("file");
                    // for videos the thumbnail goes first as poster, then the video itself
                    if (isVideo && posterUrl == null) {
                        posterUrl = uploadcareFileId;
                        uploadFile(uploadUrl, mediaPath);
                    } else {
                        sendMetadata(uploadcareFileId);
                    }
                } else {
                    // A direct URL upload's raw body goes straight to showNotification.
                    showNotification(response, httpCode, null);
                }
            } catch (JSONException e) {
                showNotification(null, -1, "NETWORK_ERROR");
            }
            return;
        }

        try {
            // The error text comes from "details", else from the first entry of the "video" array,
            // else it is empty. For example {"video":["too long"]} shows "too long" with code 0.
            // Empty or null text falls back to the generic failure.
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);
            String errorMessage;
            if (jsonObject.has("details")) {
                errorMessage = jsonObject.optNullableString("details");
            } else if (jsonObject.has("video")) {
                errorMessage = jsonObject.optJSONArray("video").get(0)
                        .toString();
            } else {
                errorMessage = "";
            }

            if (errorMessage == null || "".equals(errorMessage)) {
                showNotification(null, -1, "NETWORK_ERROR");
            } else {
                showNotification(null, 0, errorMessage);
            }
        } catch (JSONException e) {
            showNotification(null, -1, "NETWORK_ERROR");
        }

    }

    /**
     * url is the Uploadcare file id, or the UPLOADCARE_FILE_ID extra when no file was uploaded.
     * Profile media sends only the image key and the poster. Posts also carry the discipline,
     * comment, tricks, location, city and aspect ratio.
     */
    private void sendMetadata(String url) {
        try {
            JSONObject postObject = new JsonObjectWrapper();
            if (!profileMedia) {
                if (sportSlug != null) {
                    Analytics.trackEvent(AnalyticsCategory.POSTING, "Sport", sportSlug);
                    // The slug is looked up in the local database, and the discipline id is sent
                    // only when a matching sport is found.
                    Sport sport = AppComponent.getComponent().getDaoSession().getSportDao().queryBuilder().where(SportDao.Properties.Slug.eq(sportSlug)).unique();
                    if (sport != null) {
                        postObject.put("discipline", sport.getId());
                    }
                }

                // Only the comment's length goes to analytics, so a 12-character comment logs
                // "length = 12". The text itself goes into the body.
                if (!TextUtils.isEmpty(selfComment)) {
                    Analytics.trackEvent(AnalyticsCategory.POSTING, "Add comment",
                            "".equals(selfComment) ? "none" : "length = " + ("".equals(selfComment) ? "" : selfComment.length()));
                    postObject.put("comment", selfComment);
                }

                if (trickIds != null) {
                    // The analytics label starts with the trick count, then adds each trick found
                    // locally. Every id goes into the array even if it is not stored locally, so
                    // ids {5, 9} with only 5 stored send [5,9] and a label of "2" plus trick 5's
                    // formatted text.
                    if (trickIds.length > 0) {
                        JSONArray jsonTrickArray = new JsonArrayWrapper();
                        StringBuilder builder = new StringBuilder();
                        builder.append(trickIds.length);
                        for (long id : trickIds) {
                            Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(id);
                            if (trick != null) {
                                builder.append(" ").append(Analytics.formatTrick(trick));
                            }
                            jsonTrickArray.put(id);
                        }
                        Analytics.trackEvent(AnalyticsCategory.POSTING, "Add tricks", builder.toString());
                        postObject.put("tricks", jsonTrickArray);
                    }
                }

                // The point (0,0) counts as no location. If either coordinate is non-zero, both
                // are sent, formatted to six decimals.
                if (Double.compare(latitude, 0) != 0 || Double.compare(longitude, 0) != 0) {
                    postObject.put("location_latitude", formatCoordinate(latitude));
                    postObject.put("location_longitude", formatCoordinate(longitude));
                    locationEnabled = true;
                }
                Analytics.trackEvent(AnalyticsCategory.POSTING, "Location", locationEnabled ? "Enable" : "Disable");

                if (locality != null) {
                    postObject.put("location_city", locality);
                }

                // The aspect ratio is sent only for Uploadcare videos that carry an API_RATIO
                // extra. It is parsed into a JSON array before it is put.
                if (isVideo && useUploadcare && apiRatio != null) {
                    postObject.put("aspect_ratio", new JsonArrayWrapper(apiRatio));
                }
            }

            // Video always uses "video", even for profile media. A profile image uses "photo" for
            // an avatar or "background_image" otherwise. A post photo uses "image".
            String urlKey = isVideo ? "video"
                    : profileMedia ? (uploadAvatar ? "photo" : "background_image")
                    : "image";
            postObject.put(urlKey, url);
            // posterUrl is set only after a video's thumbnail upload has finished.
            if (posterUrl != null) {
                postObject.put("poster", posterUrl);
            }

            // This URL is built on the API base. It is used only for Uploadcare posts and profile
            // media; a direct upload posts to its own URL.
            Uri.Builder urlBuilder = ApiUrls.baseUriBuilder();
            if (profileMedia) {
                urlBuilder.appendEncodedPath("profile");
                urlBuilder.appendEncodedPath("me");
            } else {
                urlBuilder.appendEncodedPath("user_content");
                urlBuilder.appendEncodedPath(isVideo ? "video" : "photo");
            }

            // Profile media updates profile/me with PUT. Posts create user_content/video or
            // user_content/photo with POST; a caller-given URL (a tip video) gets the POST instead.
            postToServer(useUploadcare || profileMedia ? urlBuilder.toString() : uploadUrl, postObject.toString(), profileMedia);
        } catch (JSONException e) {
            // A failure while building the JSON is reported as the generic network failure.
            showNotification(null, -1, "NETWORK_ERROR");
        }
    }

    /**
     * Only a 25-second read timeout is set. The connect timeout keeps the connection's default.
     */
    private void setTimeouts(HttpURLConnection conn) {
        conn.setReadTimeout(25000);
    }

    /**
     * The boundary in this header must be the same one that separates the parts of the body. The
     * access token is sent only to the app's own URL and never to Uploadcare.
     */
    private void setHeaders(HttpURLConnection conn, String boundary, boolean uploadcare) {
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (!uploadcare) {
            conn.addRequestProperty("X-Access-Token", AppPrefs.getAccessToken(this));
        }
    }

    /**
     * Sends one multipart POST with the file part and, for Uploadcare, the key fields as well. It
     * then passes the answer or the error body to handleResponse. The connection is disconnected
     * on every path, including a cancel.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private void uploadFile(String url, String file) {
        HttpURLConnection conn = null;
        DataOutputStream dos;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        // A timestamp between === markers makes the boundary unlikely to appear inside the file
        // bytes.
        String boundary = "===" + System.currentTimeMillis() + "===";
        int bytesRead;
        byte[] buffer;
        int maxBufferSize = 8192;
        InputStream mediaInputStream = null;
        try {
            try {
                URL urlConnection = new URL(url);
                conn = (HttpURLConnection) urlConnection.openConnection();
                setTimeouts(conn);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                setHeaders(conn, boundary, useUploadcare);

                // The video is streamed from the data URI once its poster is uploaded, or when
                // there is no file path. Otherwise the path is read as a file, which is either an
                // image or a video's thumbnail used as the poster.
                File imageFile = isVideo && posterUrl != null || file == null ? null : new File(file);
                if (isVideo && (posterUrl != null || file == null)) {
                     mediaInputStream = getContentResolver()
                            .openInputStream(mediaUri);
                } else {
                    try {
                        // The decoded bitmap becomes the notification picture and the profile
                        // broadcast extra. An OutOfMemoryError leaves it unset and the upload goes
                        // on.
                        thumbnail = BitmapFactory.decodeFile(file);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    mediaInputStream = new FileInputStream(imageFile);
                }
                // The streamed video uses the MIME extra, and a file path uses the type looked up
                // from its extension.
                String mimeType = isVideo && (posterUrl != null || file == null) ? this.mimeType : mimeTypeOf(file);
                dos = null;
                try {
                    // A chunk length of 0 picks the default size, so the body is streamed rather
                    // than buffered and its length does not need to be known in advance.
                    conn.setChunkedStreamingMode(0);
                    dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(twoHyphens + boundary + lineEnd);
                    // Uploadcare expects the file under "file". The app's own URL takes it under
                    // "video".
                    String fileKey = "video";
                    if (useUploadcare) {
                        fileKey = "file";
                    }
                    dos.writeBytes("Content-Disposition: form-data; name=\""
                            + fileKey + "\"; filename=\"" + file + "\""
                            + lineEnd);
                    dos.writeBytes("Content-Type: " + mimeType + lineEnd);
                    dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

                    dos.writeBytes(lineEnd);

                    buffer = new byte[maxBufferSize];
                    bytesRead = mediaInputStream.read(buffer, 0, buffer.length);
                    int totalBytesRead = 0;
                    // Reading stops on the first read that returns 0 or less. Each chunk is at
                    // most 8192 bytes, so a 20000-byte file read in full chunks goes as 8192,
                    // 8192 and 3616.
                    while (bytesRead > 0) {

                        // Cancellation is checked before each chunk is written. A cancelled upload
                        // returns with no response handling and no notification.
                        if (cancelled) {
                            mediaInputStream.close();
                            dos.close();
                            return;
                        }
                        totalBytesRead += bytesRead;
                        dos.write(buffer, 0, bytesRead);
                        bytesRead = mediaInputStream.read(buffer, 0, buffer.length);

                        // Progress is reported only for the main media. The thumbnail upload that
                        // serves as a video's poster sends none.
                        if (!isVideo || posterUrl != null || file == null) {
                            // A new notification builder and an empty-intent PendingIntent are
                            // built for every chunk. The request code is notificationIndex, so
                            // each update replaces the same notification.
                            PendingIntent resultIntent =
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            ? PendingIntent.getActivity(this, notificationIndex,
                                            new Intent(),
                                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                                            : PendingIntent.getActivity(this, notificationIndex,
                                            new Intent(),
                                            PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder builder =
                                    NotificationHelper.buildNotification(R.drawable.upload, UploadService.this, getString(R.string.startFileUpload))
                                            .setContentIntent(resultIntent);
                            reportProgress(totalBytesRead, fileSize, builder);
                        }
                    }

                    // The line break ends the file part. The optional key fields follow, and the
                    // closing boundary comes last.
                    dos.writeBytes(lineEnd);
                    if (useUploadcare) {
                        // Uploadcare expects its key pairs as extra form fields
                        String uploadcareKeys = "UPLOADCARE_PUB_KEY=YOUR_UPLOADCARE_PUBLIC_KEY";
                        // The pairs are split on "&", and each is split on "=" into a field name
                        // and a value. Each pair becomes its own text/plain part under the same
                        // boundary.
                        String[] keyPairs = uploadcareKeys.split("&");

                        for (String pair : keyPairs) {
                            dos.writeBytes(twoHyphens + boundary + lineEnd);
                            String[] keys = pair.split("=");
                            dos.writeBytes("Content-Disposition: form-data; name=\"" + keys[0] + "\"" + lineEnd);
                            dos.writeBytes("Content-Type: text/plain" + lineEnd);
                            dos.writeBytes(lineEnd);
                            dos.writeBytes(keys[1]);
                            dos.writeBytes(lineEnd);
                        }
                    }
                    // The final boundary has trailing hyphens, which marks the end of the
                    // multipart body.
                    dos.writeBytes(twoHyphens + boundary + twoHyphens
                            + lineEnd);
                } finally {
                    // The streams are closed whether writing succeeds or throws, and always before
                    // the response is read.
                    if (mediaInputStream != null) {
                        mediaInputStream.close();
                    }
                    if (dos != null) {
                        dos.close();
                    }
                }
                // For an HTTP error status, getInputStream throws an IOException. That sends
                // control to the catch below, which reads the error body instead.
                InputStream in = conn.getInputStream();
                int responseCode = conn.getResponseCode();
                handleResponse(in, responseCode);
            } catch (SSLPeerUnverifiedException e) {
                // A failed server certificate check is reported with a separate SSL_ERROR message.
                showNotification(null, -1, "SSL_ERROR");
            } catch (Exception ex) {
                ex.printStackTrace();
                // getErrorStream returns null when the server sent no error body, and then the
                // generic failure is shown.
                InputStream errorStream = null;
                if (conn != null) {
                    try {
                        errorStream = conn.getErrorStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (errorStream != null) {
                    try {
                        int responseCode = conn.getResponseCode();
                        handleResponse(errorStream, responseCode);
                    } catch (IOException e) {
                        showNotification(null, -1, "NETWORK_ERROR");
                    }
                } else {
                    showNotification(null, -1, "NETWORK_ERROR");
                }
            }
        } finally {
            // Disconnecting here also covers the early return on cancel and the nested
            // poster-then-video call.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Code -1 is a generic failure, 0 is a message given by the server, and 200 or 201 is success.
     * Nothing at all happens once the access token has changed.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private void showNotification(String result, int code, String errorMessage) {
        if (userToken != null && userToken.equals(AppPrefs.getAccessToken(this))) {
            int smallIcon = R.drawable.question_cross;
            String title, message;
            PendingIntent result_pi = null;
            Intent resultIntent = null, shareIntent = null;

            if (errorMessage != null) {
                smallIcon = R.drawable.question_cross;
                title = getString(R.string.error);
                // Code -1 marks a generic failure; for a direct URL upload the generic text is
                // stored and broadcast, since no notification is shown. A server-supplied
                // message (code 0) is stored for getErrorMessage and broadcast as upload-finished.
                if (code == -1) {
                    // For an Uploadcare upload a generic failure only updates the notification.
                    // The error field is not set and nothing is broadcast.
                    message = getString(R.string.fileUploadIsFailed);
                    if (!useUploadcare) {
                        this.errorMessage = message;
                        Intent newIntent = new Intent("com.obretia.ride_allinone.upload-finished");
                        newIntent.putExtra("ERROR_MESSAGE", message);
                        newIntent.putExtra("CALLER_ID", callerId);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
                    }
                } else {
                    message = errorMessage;
                    this.errorMessage = errorMessage;
                    // Every server-message error is logged under the tricks category, whatever
                    // kind of upload failed.
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Video : Error", this.errorMessage);

                    Intent newIntent = new Intent("com.obretia.ride_allinone.upload-finished");
                    newIntent.putExtra("ERROR_MESSAGE", errorMessage);
                    newIntent.putExtra("CALLER_ID", callerId);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
                }
            } else {
                // On success each upload kind fills resultIntent with the screen and object id to
                // open, and fills shareIntent where it applies.
                smallIcon = R.drawable.noti_icon;
                title = getString(isVideo ? R.string.videoUploadSucceeded
                        : R.string.photoUploadSucceeded);
                message = getString(profileMedia ? R.string.pressToViewProfile
                        : R.string.pressToView);
                resultIntent = new Intent(this, UploadAcivity.class);

                shareIntent = new Intent(this, UploadAcivity.class);

                // The profile answer is unwrapped and saved as the user JSON. The new photo or
                // background URL is stored in prefs. The broadcast carries the thumbnail and
                // UPLOAD_AVATAR but no CALLER_ID.
                if (profileMedia) {
                    try {
                        Intent newIntent = new Intent("com.obretia.ride_allinone.upload-finished");

                        if (result != null) {
                            if (result.contains("RESPONSE_TEXT")) {
                                JsonObjectWrapper resultObject = new JsonObjectWrapper(result);
                                result = resultObject.getText("RESPONSE_TEXT");
                                AppPrefs.saveUserJson(result, this);
                            }
                            JsonObjectWrapper resultObject = new JsonObjectWrapper(result);
                            String imageUrl = resultObject.optNullableString(uploadAvatar ? "photo" : "background_image");
                            if (uploadAvatar) {
                                AppPrefs.setUserPhoto(this, imageUrl);
                            } else {
                                AppPrefs.setUserBackground(this, imageUrl);
                            }

                            if (thumbnail != null) {
                                newIntent.putExtra("com.obretia.ride_allinone.upload-finished", thumbnail);
                            }
                            newIntent.putExtra("UPLOAD_AVATAR", uploadAvatar);
                        }

                        LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);

                        resultIntent.putExtra("screen", "user profile");
                        resultIntent.putExtra("object_id", Long.toString(AppPrefs.getUid(this)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (useUploadcare) {
                    // The created post is parsed into an Explorable for the share action. The view
                    // action opens its detail screen, and the trick ids are recorded as a post.
                    if (result != null) {
                        try {
                            JsonObjectWrapper resultObject = new JsonObjectWrapper(result);
                            result = resultObject.getText("RESPONSE_TEXT");
                            JsonObjectWrapper questObject = new JsonObjectWrapper(result);
                            Explorable x = isVideo ? Explorable.ExplorableType.VIDEO.fromJson(questObject, AppPrefs.getUser(this), 0L,
                                    "0", AppUtils.getScreenSize(this), null) :
                                    Explorable.ExplorableType.PHOTO.fromJson(questObject, AppPrefs.getUser(this), 0L,
                                            "0", AppUtils.getScreenSize(this), null);
                            shareIntent.putExtra("UPLOADED_EXPLORABLE", x);

                            resultIntent.putExtra("screen", isVideo ? "video detail" : "photo detail");
                            resultIntent.putExtra("object_id", Long.toString(questObject.getLong("id")));

                            AppPrefs.recordPost(this, AppUtils.toLongList(trickIds));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        Intent newIntent = new Intent("com.obretia.ride_allinone.upload-finished");

                        if (result != null) {
                            // Metadata answers come wrapped in RESPONSE_TEXT, direct uploads do not.
                            if (result.contains("RESPONSE_TEXT")) {
                                result = new JsonObjectWrapper(result).getText("RESPONSE_TEXT");
                            }
                            JsonObjectWrapper resultObject = new JsonObjectWrapper(result);
                            // The TipVideo is kept for getTipVideo and also broadcast with
                            // CALLER_ID.
                            tipVideo = new TipVideo(resultObject);
                            newIntent.putExtra("CALLER_ID", callerId);
                            newIntent.putExtra("com.obretia.ride_allinone.upload-finished", tipVideo);
                        }

                        LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);

                        resultIntent.putExtra("screen", "user profile");
                        resultIntent.putExtra("object_id", Long.toString(AppPrefs.getUid(this)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // notificationIndex serves as the PendingIntent request code, so separate uploads
                // do not overwrite each other's intents. FLAG_UPDATE_CURRENT refreshes the extras
                // for the same upload.
                resultIntent.putExtra("GCM_NOTIFICATION_CODE", notificationIndex);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                result_pi =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.getActivity(this, notificationIndex, resultIntent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                                : PendingIntent.getActivity(this, notificationIndex, resultIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationCompat.Builder builder = NotificationHelper.buildNotificationWithTitle(smallIcon, UploadService.this, message, title);
            if (result_pi != null) {
                builder.setContentIntent(result_pi);
            }

            // Zero values clear the progress bar that the same notification id showed during the
            // upload.
            builder.setProgress(0, 0, false);

            // The picture comes from the decoded thumbnail, else from the preview id loaded
            // through Glide, else from the thumbnail file. The blocking get is allowed here
            // because this runs on the worker thread.
            Bitmap largeIcon = thumbnail;
            if (largeIcon == null) {
                if (previewFileId != null) {
                    try {
                        largeIcon = com.bumptech.glide.Glide.with(UploadService.this)
                                .asBitmap()
                                .load(previewFileId)
                                .submit()
                                .get();
                    } catch (InterruptedException | ExecutionException e) {
                        e.printStackTrace();
                    }
                } else if (thumbnailPath != null) {
                    largeIcon = BitmapFactory.decodeFile(thumbnailPath);
                }
            }
            if (largeIcon != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(largeIcon));
            }
            // Retry restarts this service with the same data URI and extras plus NOTI_INDEX.
            // onHandleIntent then cancels this notification and reuses its index.
            if (errorMessage != null) {
                PendingIntent retry_pi =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.getService(this, notificationIndex,
                                new Intent(this, UploadService.class).setData(mediaUri).putExtras(extras).putExtra("NOTI_INDEX", notificationIndex),
                                PendingIntent.FLAG_IMMUTABLE)
                                : PendingIntent.getService(this, notificationIndex,
                                new Intent(this, UploadService.class).setData(mediaUri).putExtras(extras).putExtra("NOTI_INDEX", notificationIndex),
                                0);
                builder.addAction(R.drawable.ic_action_refresh, UploadService.this.getString(R.string.retry), retry_pi);
            } else {
                resultIntent.setAction("screen");
                if (!profileMedia) {
                    // The "share" action makes shareIntent differ from resultIntent under Intent
                    // equality, so the same request code still gives a separate PendingIntent.
                    shareIntent.setAction("share");
                    PendingIntent share_pi =
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? PendingIntent.getActivity(this, notificationIndex, shareIntent,
                                    PendingIntent.FLAG_IMMUTABLE)
                                    : PendingIntent.getActivity(this, notificationIndex, shareIntent, 0);
                    builder.addAction(R.drawable.ab_share, UploadService.this.getString(R.string.sharethis), share_pi);
                }
            }
            // Only Uploadcare uploads post this notification. Direct URL uploads report only
            // through broadcasts and the getters.
            if (useUploadcare) {
                NotificationHelper.showNotification(this, notificationIndex, builder);
            }
        }
    }

    /**
     * The flag is seen before the next chunk is written or before a response is read. Neither path
     * sends a result.
     */
    public void cancel2() {
        cancelled = true;
    }

    /**
     * This holds the last message stored by showNotification. It is null until an error is stored,
     * and it is not cleared when a new intent starts.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public int getProgress() {
        return progress;
    }

    public TipVideo getTipVideo() {
        return tipVideo;
    }

    /**
     * Binding gives clients direct access to the getters and cancel2.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    @Override
    protected void onHandleIntent(Intent intent) {
        // The token captured here is compared before every report, so a later logout silences this
        // upload.
        userToken = AppPrefs.getAccessToken(this);
        cancelled = false;
        // posterUrl is reset so that every video upload starts again with the poster stage.
        posterUrl = null;

        mediaPath = intent.getStringExtra("MEDIA_PATH"); // path of uploaded media
        mediaUri = intent.getData();
        extras = intent.getExtras();
        thumbnailPath = intent.getStringExtra("THUMBNAIL"); // path of video thumbnail
        isVideo = intent.getBooleanExtra("IS_VIDEO", false); // true if video, false if image
        selfComment = intent.getStringExtra("SELF_COMMENT");
        trickIds = intent.getLongArrayExtra("MEDIA_TRICK_ID"); // ids of associated tricks, can be null
        profileMedia = intent.getBooleanExtra("PROFILE_MEDIA", false);
        // With no extra, profile media is treated as an avatar.
        uploadAvatar = intent.getBooleanExtra("UPLOAD_AVATAR", true); //Avatar, not background
        sportSlug = intent.getStringExtra("SPORT_LIST_ACTION");

        // A missing coordinate defaults to 0, and sendMetadata reads (0,0) as no location.
        latitude = intent.getDoubleExtra("LATITUDE", 0);
        longitude = intent.getDoubleExtra("LONGITUDE", 0);
        locality = intent.getStringExtra("LOCALITY_STRING");
        // A value of 0 means no index was given, and a random one is picked below. A retry passes
        // its old index.
        notificationIndex = intent.getIntExtra("NOTI_INDEX", 0);
        String uploadedId = intent.getStringExtra("UPLOADCARE_FILE_ID");
        previewFileId = intent.getStringExtra("UPLOADCARE_FILE_PREVIEW");
        fileSize = intent.getLongExtra("FILE_SIZE", 0);
        uploadUrl = intent.getStringExtra("URL");
        callerId = intent.getIntExtra("CALLER_ID", 0);
        apiRatio = intent.getStringExtra("API_RATIO");
        mimeType = intent.getStringExtra("MIME");

        // With no "URL" extra the upload goes to Uploadcare's upload base (Urls) and metadata is posted
        // separately. With a URL the file goes there directly and the response is shown as-is.
        useUploadcare = false;
        if (uploadUrl == null) {
            useUploadcare = true;
            uploadUrl = com.uploadcare.android.library.urls.Urls.uploadBase().toString();
        }
        // Every intent counts toward the rating posts, including retries and direct URL uploads.
        AppPrefs.incrementRatingPosts(this);

        if (useUploadcare) {
            // The label is the kind, then the trick count, then each stored trick's name. For
            // example, a photo with no tricks gives "photo/0".
            StringBuilder sb = new StringBuilder(isVideo ? "video" : "photo");
            sb.append('/').append(trickIds == null ? 0 : trickIds.length);
            if (trickIds != null && trickIds.length > 0) {
                sb.append('/');
                for (long id : trickIds) {
                    Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(id);
                    if (trick != null) {
                        sb.append(" ").append(trick.getName());
                    }
                }
            }
            Analytics.trackEvent(AnalyticsCategory.POSTING, "Post media", sb.toString());
            Analytics.trackEvent(AnalyticsCategory.POSTING, "Source", isVideo ? "video" : "photo");
        }

        if (notificationIndex == 0) {
            // A random index lets several uploads have separate notifications at the same time.
            notificationIndex = (new Random()).nextInt();
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A retry first removes its old failure notification, then reuses the same index.
            nm.cancel(notificationIndex);
        }

        PendingIntent resultIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.getActivity(this, notificationIndex, new Intent(),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getActivity(this, notificationIndex, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (useUploadcare) {
            NotificationCompat.Builder builder =
                    NotificationHelper.buildNotification(R.drawable.upload, UploadService.this, getString(R.string.startFileUpload))
                            .setContentIntent(resultIntent);
            NotificationHelper.showNotification(this, notificationIndex, builder);
        }

        // A video with a null thumbnail path passes a null file, so uploadFile streams the video
        // from the data URI straight away.
        if (mediaPath != null) {
            String imagePath = isVideo ? thumbnailPath : mediaPath; // for videos the thumbnail is uploaded first
            uploadFile(uploadUrl, imagePath);
        } else {
            // No file is sent. The metadata refers to the UPLOADCARE_FILE_ID extra.
            sendMetadata(uploadedId);
        }
    }

}
