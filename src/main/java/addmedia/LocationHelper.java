/*
 * Wraps LocationManager for one screen: start picks a provider and registers this object for
 * updates, each update goes straight to the current Reloadable, and failures go to its
 * onLocationFailed. Two flags keep the lifecycle apart: requesting means the screen still wants a
 * position, and listening means updates are registered right now. pause clears only listening so
 * that resume can register again, cancel clears only requesting, and saveState with the
 * constructor carries requesting across recreation. Updates keep arriving until pause,
 * removeUpdates or stop, because nothing here stops after the first fix.
 */
package addmedia;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import dialogs.ProgressDialogFragment;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Gets the device position from Android's LocationManager for one screen and reports it to a
 * Reloadable. A request survives pause/resume and recreation (saveState).
 */
public class LocationHelper implements LocationListener {
    private final FragmentActivity activity;
    private final String message;
    private final boolean showProgress;
    private final String screenLabel;
    private final int priority;
    private Reloadable callback;
    private boolean requesting;
    private boolean listening;

    private LocationHelper(FragmentActivity activity, String message, boolean showProgress, String screenLabel,
                           Bundle state, Reloadable callback, int priority) {
        this.activity = activity;
        this.message = message;
        this.showProgress = showProgress;
        this.screenLabel = screenLabel;
        this.callback = callback;
        this.priority = priority;
        // Reads the key that saveState writes, so a restored screen whose request was pending
        // starts it again on its first resume.
        requesting = state != null && state.getBoolean("LOCATION_REQUESTING", false);
    }

    public static LocationHelper create(FragmentActivity activity, String message, boolean showProgress, String screenLabel,
                                        Bundle state, Reloadable callback) {
        return create(activity, message, showProgress, screenLabel, state, callback, 0);
    }

    public static LocationHelper create(FragmentActivity activity, String message, boolean showProgress, String screenLabel,
                                        Bundle state, Reloadable callback, int priority) {
        return new LocationHelper(activity, message, showProgress, screenLabel, state, callback, priority);
    }

    /**
     * Removes the progress dialog shown while locating.
     */
    public static void dismiss(FragmentActivity activity) {
        // Uses the same PROGRESS_TAG that start checks before showing a dialog.
        // dismissAllowingStateLoss lets this run after onSaveInstanceState without throwing.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_TAG");
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * "City, Country" for a position, or null for no fix (0,0) or when nothing is known there.
     */
    public static String getLocalityString(double latitude, double longitude, Context context) {
        if (Double.compare(latitude, 0) == 0 && Double.compare(longitude, 0) == 0) return null;
        // Geocoder throws IOException when the lookup fails and IllegalArgumentException for
        // out-of-range coordinates, and both yield null.
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) return null;
            Address a = addresses.get(0);
            // Falls back from city to region, then to the country alone. A null locality with
            // admin area "Bavaria" and country "Germany" gives "Bavaria, Germany". When both are
            // null only the country is returned, and it may itself be null.
            String locality = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
            if (locality == null) return a.getCountryName();
            return a.getCountryName() == null ? locality : locality + ", " + a.getCountryName();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Asks for location updates; with location off the callback fails at once.
     */
    public void start(Reloadable callback) {
        // A null callback keeps the previous one, so the callback stored by create or resume is
        // reused.
        if (callback != null) this.callback = callback;
        requesting = true;
        if (!isLocationEnabled(activity)) {
            Analytics.trackEvent(AnalyticsCategory.LOCATION, "Location disabled", screenLabel);
            // requesting is cleared before the failure callback, so a later resume does not retry
            // while location is off.
            requesting = false;
            this.callback.onLocationFailed();
            return;
        }
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // A priority of 0, the default of the shorter create, asks for coarse accuracy, and any
        // other value asks for fine.
        criteria.setAccuracy(priority == 0 ? Criteria.ACCURACY_COARSE : Criteria.ACCURACY_FINE);
        String provider = lm.getBestProvider(criteria, true);
        try {
            // A missing provider is sent to the same catch as a missing permission, so both end in
            // onLocationFailed.
            if (provider == null) throw new SecurityException("no provider");
            // Updates come at most every 1000 ms with no minimum distance and are delivered on the
            // main thread, so callbacks may touch views.
            lm.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
            listening = true;
            // The tag check keeps a second progress dialog from stacking when start runs again
            // after resume.
            if (showProgress && activity.getSupportFragmentManager().findFragmentByTag("PROGRESS_TAG") == null) {
                ProgressDialogFragment.showProgress(message, activity, true);
            }
        } catch (SecurityException e) {
            requesting = false;
            this.callback.onLocationFailed();
        }
    }

    /**
     * Starts again a request that a pause interrupted.
     */
    public void resume(Reloadable callback) {
        this.callback = callback;
        // Only a request that is still wanted and not registered is started again; after cancel or
        // a failed start nothing happens.
        if (requesting && !listening) {
            start(callback);
        }
    }

    /**
     * Stops the updates but keeps the request for resume.
     */
    public void pause() {
        if (listening) {
            ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            listening = false;
        }
    }

    /**
     * Drops the request: resume will not start it again.
     */
    public void cancel() {
        requesting = false;
    }

    public void removeUpdates() {
        cancel();
        pause();
    }

    public void stop() {
        pause();
        dismiss(activity);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("LOCATION_REQUESTING", requesting);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) callback.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
