/*
 * A ListFragment base that owns a ProgressPresenter and forwards pause, resume and save-state
 * events to it. Error results are shown to the user in an alert dialog. Before any activity is
 * started from here, reset dismisses the progress indicator tagged PROGRESS_TAG and cancels the
 * presenter's work. When the activity is created, the hosting BaseActivity is told the fragment is
 * attached, and an ExplorerView host gets the fragment's arguments through restoreState. The
 * analytics tracker comes from createTracker, which returns null unless a subclass overrides it.
 */
package addmedia;

import android.content.Intent;
import android.os.Bundle;

import requests.ErrorListener;
import requests.Presenter;
import requests.ResponseType;
import app.analytics.ScreenName;
import com.obretia.ride_allinone.controller.BaseActivity;
import com.obretia.ride_allinone.controller.BundleReceiver;
import app.progress.ExplorerView;
import app.progress.ProgressPresenter;
import app.request.Request;

import dialogs.AlertDialogFragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;

public abstract class BaseFragment2 extends androidx.fragment.app.ListFragment implements ProgressPresenter.ProgressHost, ErrorListener, TrackerProvider, BundleReceiver {

	/**
	 * Created in onCreate, so getPresenter, the lifecycle forwards and reset can only be used
	 * after that point.
	 */
	private ProgressPresenter presenter;
	
	protected Presenter getPresenter() {
		return presenter;
	}

	/**
	 * Throws a checked exception instead of returning null, so a caller running while the fragment
	 * is detached has to handle that case.
	 */
	public androidx.fragment.app.FragmentActivity getActivityOrThrow() throws RidersException {
		androidx.fragment.app.FragmentActivity activity = getActivity();
		if (activity==null) {
			throw new RidersException("Activity is null");
		}
		return activity;
	}

	protected void registerHandlers() {
		BaseFragment.navigateToExploreDeleted(this);
	}

	/**
	 * Subclasses that issue requests must override this, because the default always throws.
	 */
	@Override
	public Request createTask(String name, String data) {
		throw new IllegalStateException("Unimplemented");
	}

	@Override
	public ScreenName getTracker() {
		return createTracker();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The host must be a BaseActivity, because the cast on the next line fails for any other
		// activity.
		super.onActivityCreated(savedInstanceState);
		((BaseActivity)getActivity()).onFragmentAttached();

        // An ExplorerView host restores from the fragment's arguments, not from
        // savedInstanceState.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof ExplorerView) {
            ((ExplorerView)activity).restoreState(getArguments());
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The presenter is created before restoreState so that it can take back the progress state
		// saved in onSaveInstanceState.
		presenter = new ProgressPresenter(this);
		presenter.restoreState(savedInstanceState);

    }

	protected ScreenName createTracker() {
		return null;
	}

    @Override
    public void onDataChanged(Bundle s) {
    }

	@Override
	public void onPause() {
		super.onPause();
		presenter.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		presenter.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		presenter.saveState(outState);
	}


	@Override
	public void onStart() {
		super.onStart();
		BaseFragment.logScreen(this);
	}
	
	@Override
	public void showResult(ResponseType type, String tag, String message) {
		// Only ERROR results show a dialog, and every other response type is ignored. The
		// "NETWORK_ERROR" message is replaced by the localized networkError string, and any other
		// message is shown as it is.
		if (type == ResponseType.ERROR) {
			if ("NETWORK_ERROR".equals(message)) {
				message = getString(R.string.networkError);
			}
			AlertDialogFragment.show(getActivity(), "OK", null, message);
		}
	}

	@Override
	public boolean isAllowed(String action) {
		return true;
	}

	@Override
	public boolean isLoadingEnabled(String tag) {
		return true;
	}

	@Override
	public void startActivity(Intent intent) {
		// reset runs before leaving the screen, so the progress dialog does not stay up and
		// pending presenter work is cancelled.
		reset();
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int request) {
		reset();
		super.startActivityForResult(intent, request);
	}

	@Override
	public void reset() {
		presenter.dismissProgress("PROGRESS_TAG");
		presenter.cancel();
	}
}
