/*
 * Base fragment that gives subclasses three things: a ProgressPresenter that runs request tasks
 * and shows progress, a LocationHelper whose first fix fills the stored latitude and longitude,
 * and screen tracking on start. The Android lifecycle callbacks drive both helpers. onCreate
 * builds and restores them, onPause, onResume and onStop pause, resume and stop them, and
 * onSaveInstanceState saves their state along with the coordinates. Subclasses override createTask
 * before calling requestPage, and may override createTracker and getLocationPriority. Starting
 * another activity first calls reset, which dismisses progress and cancels the current task.
 */
package addmedia;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.progress.ExplorerView;
import app.progress.ProgressPresenter;

import com.obretia.ride_allinone.controller.BaseActivity;
import com.obretia.ride_allinone.controller.BundleReceiver;

import requests.ErrorListener;
import requests.Presenter;
import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.exception.RidersException;

import dialogs.AlertDialogFragment;

import app.request.Request;

public abstract class BaseFragment extends Fragment implements ProgressPresenter.ProgressHost, ErrorListener,
        TrackerProvider, BundleReceiver, Reloadable {

    /**
     * Created in onCreate, so methods that use it without a null check assume onCreate has already
     * run.
     */
    private ProgressPresenter dialogManager;

    /**
     * Zero in both means no fix yet (see hasLocation); set by onLocationChanged and carried across
     * recreation under the LATITUDE and LONGITUDE keys.
     */
    private double latitude;
    private double longitude;

    /**
     * Stays null when LocationHelper.create throws in onCreate, so the location methods below
     * check it first.
     */
    private LocationHelper locationHelper;


    @Override
    public void onDataChanged(Bundle data) {
    }

    @Override
    public void stopLocation() {
        // Unlike the other location methods this has no null check, so it needs locationHelper to
        // have been created.
        locationHelper.removeUpdates();
    }

    @Override
    public void reset() {
        dialogManager.dismissProgress("PROGRESS_TAG");
        dialogManager.cancel();
    }

    /**
     * Posts requestLocation to the root view's queue after delay milliseconds; when there is no
     * view, getRootView2 throws and nothing is scheduled.
     */
    protected void retryLocationAfter(long delay) {
        try {
            getRootView2().postDelayed(() -> retryLocation(), delay);
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    protected int getLocationPriority(){
        return 0;
    }

    @Override
    public void onLocationFailed() {
        Toast.makeText(getActivity(), R.string.failedToGetLocation, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void pauseLocation() {
        if (locationHelper != null)
            locationHelper.pause();
    }

    @Override
    public void onStartLocation() {
        if (locationHelper != null)
            locationHelper.start(this);
    }

    private void retryLocation() {
        requestLocation();
    }

    protected void requestLocation() {
        if (locationHelper != null)
            locationHelper.start(this);
    }

    @Override
    public ScreenName getTracker() {
        return createTracker();
    }

    /**
     * Only a non-null screen is sent to analytics, and the default createTracker returns null, so
     * subclasses that don't override it are not tracked.
     */
    public static void logScreen(TrackerProvider provider) {
        ScreenName screenName = provider.getTracker();
        if (screenName != null) {
            Analytics.trackScreen(screenName);
        }
    }

    protected ScreenName createTracker() {
        return null;
    }

    @Override
    public boolean isAllowed(String handlerId) {
        return true;
    }

    /**
     * CLEAR_TOP finishes any activities above an existing ExploreActivity, and the TAB_ACTION
     * extra tells it that something was deleted.
     */
    static void navigateToExploreDeleted(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), ExploreActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TAB_ACTION", "EXPLORABLE_DELETED");
        fragment.startActivity(intent);
    }

    @Override
    public Request createTask(String handlerId, String url) {
        // Every requestPage call reaches this unless a subclass overrides it, so the base class
        // cannot load pages on its own.
        throw new IllegalStateException("Unimplemented");
    }

    @Override
    public boolean isLoadingEnabled(String handlerId) {
        return true;
    }

    protected Presenter getDialogManager() {
        return dialogManager;
    }

    protected double getLatitude() {
        return latitude;
    }

    protected double getLongitude() {
        return longitude;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).onFragmentAttached();

        FragmentActivity activity = getActivity();
        if (activity instanceof ExplorerView) {
            ((ExplorerView) activity).restoreState(getArguments());
        }
    }

    protected boolean hasLocation() {
        // Both coordinates must be non-zero, so a fix such as (0, 12.5) counts as no location and
        // returns false.
        return Double.compare(latitude, 0) != 0 && Double.compare(longitude, 0) != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before its state is restored and before any later lifecycle
        // method uses it.
        dialogManager = new ProgressPresenter(this);
        dialogManager.restoreState(savedInstanceState);

        if (savedInstanceState != null) {
            latitude = savedInstanceState.getDouble("LATITUDE", 0);
            longitude = savedInstanceState.getDouble("LONGITUDE", 0);
        }

        try {
            // getSettings throws when no activity is attached; the exception is only printed and
            // locationHelper stays null.
            locationHelper = LocationHelper.create(getSettings(), getString(R.string.checkLocal), true, ScreenName.NEAR.label, savedInstanceState, this, getLocationPriority());
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // A missing root view is only logged, and super.onDestroyView still runs in every
            // case.
            ViewGroup rootView = (ViewGroup) getRootView2();
            // some child views throw when they are removed
            try {
                rootView.removeAllViews();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        } catch (RidersException e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        dialogManager.onPause();

        if (locationHelper != null) {
            locationHelper.pause();
        }
    }

    @Override
    public void onResume() {
        if (locationHelper != null) {
            locationHelper.resume(this);
        }
        super.onResume();
        dialogManager.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter state, coordinates and helper state all go into the one bundle that onCreate
        // reads back.
        dialogManager.saveState(outState);
        outState.putDouble("LATITUDE", latitude);
        outState.putDouble("LONGITUDE", longitude);
        if (locationHelper != null)
            locationHelper.saveState(outState);
    }

    /**
     * Returns the attached activity, and turns a null activity into a checked RidersException so
     * that callers must handle detachment.
     */
    public FragmentActivity getSettings() throws RidersException {
        FragmentActivity activity = getActivity();
        if (activity == null)
            throw new RidersException("Activity is null");
        return activity;
    }

    /**
     * getView is null before onCreateView and after onDestroyView, and that case is raised as
     * RidersException.
     */
    protected View getRootView2() throws RidersException {
        View root = getView();
        if (root == null)
            throw new RidersException("No root view");
        return root;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix ends tracking: updates are paused and removed before the coordinates are
        // stored, so a fresh fix needs requestLocation again.
        if (locationHelper != null) {
            locationHelper.pause();
            locationHelper.removeUpdates();
        }
        try {
            // When the fragment is detached, dismiss is skipped but the coordinates below are
            // still stored.
            LocationHelper.dismiss(getSettings());
        } catch (RidersException e) {
            e.printStackTrace();
        }
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void startActivity(Intent intent) {
        // reset runs first so that no progress or pending task carries over into the next
        // activity.
        reset();
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        reset();
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        logScreen(this);
    }

    @Override
    public void onStop() {
        if (locationHelper != null) {
            locationHelper.stop();
        }
        super.onStop();
    }

    public void requestPage(String handlerId, String path, boolean clear, boolean cancelPrevious) {
        // clear and cancelPrevious pass unchanged to the presenter along with the task that
        // createTask builds.
        dialogManager.attachTask(createTask(handlerId, path), clear, cancelPrevious);
    }

    @Override
    public void showResult(ResponseType type, String handlerId, String result) {
        if (type == ResponseType.ERROR) {
            // The NETWORK_ERROR code is replaced by the localized network-error text; any other
            // error string is shown as is in an OK-only alert.
            String msg = "NETWORK_ERROR".equals(result) ? getString(R.string.networkError) : result;
            AlertDialogFragment.show(getActivity(), "OK", null, msg);
        }
    }


}
