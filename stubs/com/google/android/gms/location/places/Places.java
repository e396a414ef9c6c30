/*
 * Stand-in for the old Places API entry point (play-services-places, not served): GEO_DATA_API for a
 * GoogleApiClient and GeoDataApi whose autocomplete asks the app's backend (riders.api.base, the stand-in
 * server's geolocation/autocomplete) for the places matching the typed text.
 */
package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class Places {
    private static final Api.ClientKey<GeoDataClient> KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<GeoDataClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GeoDataClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                 ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
                    return new GeoDataClient(new Handler(looper), callbacks);
                }
            }, KEY);

    public static final GeoDataApi GeoDataApi = (client, query, bounds, filter) -> new AutocompleteResult(client, query, bounds, filter);

    private Places() {
    }

    /** The connection GoogleApiClient holds for GEO_DATA_API; it needs no Play services, only the backend. */
    static final class GeoDataClient implements Api.Client {
        private final Handler handler;
        private final ConnectionCallbacks callbacks;
        private volatile boolean connected;

        GeoDataClient(Handler handler, ConnectionCallbacks callbacks) {
            this.handler = handler;
            this.callbacks = callbacks;
        }

        /** Reports the binding and the connection on the GoogleApiClient's own thread, as a bound service would. */
        @Override public void connect(BaseGmsClient.ConnectionProgressReportCallbacks report) {
            // Unlike the Play services binding, which can fail, this stub always reports success
            // on the next turn of the client's looper.
            handler.post(() -> {
                connected = true;
                report.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                callbacks.onConnected(null);
            });
        }
        @Override public void disconnect() { connected = false; }
        @Override public void disconnect(String reason) { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public boolean isConnecting() { return false; }
        @Override public int getMinApkVersion() { return 0; }
        @Override public android.content.Intent getSignInIntent() { return null; }
        @Override public android.os.IBinder getServiceBrokerBinder() { return null; }
        @Override public String getEndpointPackageName() { return "places"; }
        @Override public String getLastDisconnectMessage() { return null; }
        @Override public Set<Scope> getScopesForConnectionlessNonSignIn() { return Collections.emptySet(); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        @Override public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) { signOutCallbacks.onSignOutComplete(); }
        @Override public boolean providesSignIn() { return false; }
        @Override public boolean requiresAccount() { return false; }
        @Override public boolean requiresGooglePlayServices() { return false; }
        @Override public boolean requiresSignIn() { return false; }
        @Override public Feature[] getAvailableFeatures() { return new Feature[0]; }
        @Override public Feature[] getRequiredFeatures() { return new Feature[0]; }
    }

    /** One autocomplete query, run when awaited (blocking) or in the background for a callback. */
    static final class AutocompleteResult extends PendingResult<AutocompletePredictionBuffer> {
        private final GoogleApiClient client;
        private final String query;
        private final LatLngBounds bounds;
        private final AutocompleteFilter filter;
        private volatile boolean canceled;

        AutocompleteResult(GoogleApiClient client, String query, LatLngBounds bounds, AutocompleteFilter filter) {
            this.client = client;
            this.query = query == null ? "" : query.trim();
            this.bounds = bounds;
            this.filter = filter;
        }

        @Override
        public AutocompletePredictionBuffer await() {
            List<AutocompletePrediction> out = new ArrayList<>();
            if (canceled) {
                return new AutocompletePredictionBuffer(Status.RESULT_CANCELED, out);
            }
            if (!client.isConnected()) {
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.API_NOT_CONNECTED), out);
            }
            int type = filter == null ? AutocompleteFilter.TYPE_FILTER_NONE : filter.getTypeFilter();
            // Other type filters give an empty success here, where the Places API returns places
            // of that type.
            if (query.isEmpty() || type != AutocompleteFilter.TYPE_FILTER_NONE && type != AutocompleteFilter.TYPE_FILTER_CITIES) {
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, out);
            }
            try {
                String base = System.getProperty("riders.api.base", "https://api.service.example");
                HttpURLConnection conn = (HttpURLConnection) new URL(base + "/geolocation/autocomplete?query=" + URLEncoder.encode(query, "UTF-8")).openConnection();
                conn.setReadTimeout(25000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, "HTTP " + conn.getResponseCode()), out);
                }
                JSONArray places = new JSONArray(read(conn.getInputStream()));
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    // The Places API only biases results towards the bounds; this stub drops every
                    // place outside them.
                    if (bounds != null && !bounds.contains(new LatLng(p.getDouble("latitude"), p.getDouble("longitude")))) {
                        continue;
                    }
                    String text = p.getString("description");
                    int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
                    out.add(new AutocompletePrediction(p.getString("place_id"), text, start, start < 0 ? -1 : start + query.length()));
                }
                return new AutocompletePredictionBuffer(Status.RESULT_SUCCESS, out);
            } catch (Exception e) {
                return new AutocompletePredictionBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e)), out);
            }
        }

        private static String read(InputStream in) throws java.io.IOException {
            try (InputStream s = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        }

        @Override
        public AutocompletePredictionBuffer await(long time, TimeUnit unit) {
            // The timeout is ignored: this call blocks until the backend answers or fails, unlike
            // the Places API, which gives up after the given time.
            return await();
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> callback) {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                AutocompletePredictionBuffer result = await();
                main.post(() -> {
                    if (!canceled) {
                        callback.onResult(result);
                    }
                });
            }, "places-autocomplete").start();
        }

        @Override
        public void setResultCallback(ResultCallback<? super AutocompletePredictionBuffer> callback, long time, TimeUnit unit) {
            // The timeout is ignored here as well, where the Places API delivers a timeout status
            // once the time has passed.
            setResultCallback(callback);
        }
    }
}
