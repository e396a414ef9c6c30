/*
 * Shows a two-column grid of trick details for one user and one trick, whose ids come from the
 * fragment arguments. On each resume it registers a local broadcast receiver and starts a service
 * with the same user and trick ids. The receiver builds the grid if it is still missing. When the
 * broadcast carries the same trick id and a user with the same id, it restores the adapter from
 * the intent extras and fills in the avatar and display name. The receiver is created in
 * onViewCreated, before onResume registers it, and is unregistered in onPause, so it only receives
 * while the screen is resumed.
 */
package app.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import addmedia.BaseFragment;

import app.analytics.ScreenName;
import app.profile2.TrickDetailsAdapter;
import app.prefs.DebouncedClickListener;
import app.prefs.PictureUtils;
import app.prefs.TrickRepository;
import app.trick.DifficultyLevel;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.ProfileGetTrickDetailsSevice;
import com.obretia.ride_allinone.model.User;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileTrickDetailsFragment extends BaseFragment {
	/**
	 * Both ids are read from the arguments in onCreate and stay 0 when no arguments were given;
	 * both are sent to the service and used to filter broadcasts.
	 */
	private long trickId;
	private long userId;
	private BroadcastReceiver updateReceiver;
	private TrickDetailsAdapter detailsAdapter;

	@Override
	protected ScreenName createTracker() {
		return ScreenName.PROFILE_TRICKS_DETAILS;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindDetailsList();
	}

	/**
	 * Sets the layout manager and the adapter only when they are absent, so it can run from
	 * onActivityCreated and again on every broadcast without resetting the grid. If the trick
	 * lookup throws, the adapter stays null and a later broadcast retries the build.
	 */
	private void bindDetailsList() {
		final View v = getView();
		if (v != null) {
			final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.profileTrickDetailsGrid);
			if (recyclerView.getLayoutManager() == null) recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
			if (detailsAdapter == null) try {
				// The trick name is upper-cased with Locale.US so the result does not depend on
				// the device language.
				detailsAdapter = new TrickDetailsAdapter(new ArrayList<>(), this, trickId, TrickRepository.getTranslation(trickId, getActivity()).getName().toUpperCase(Locale.US), DifficultyLevel.fromTrickInfo(TrickRepository.getTrick(trickId)), userId);
			} catch (final RidersException e) {
				e.printStackTrace();
			}
			if (recyclerView.getAdapter() == null) recyclerView.setAdapter(detailsAdapter);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if (args != null) {
			userId = args.getLong("USER");
			trickId = args.getLong("TRICK_ID");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_trick_details, container, false);
	}

	@Override
	public void onPause() {
		// Mirrors the registration in onResume, so no broadcast reaches the fragment while it is
		// paused.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("com.obretia.ride_allinone.profile-trick-details"));
		// The service is started on every resume, so returning to the screen always requests fresh
		// details.
		getActivity().startService(new Intent(getActivity(), ProfileGetTrickDetailsSevice.class).putExtra("USER", userId).putExtra("TRICK_ID", trickId));
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.profileTrickDetailsBackTriangleIcon).setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(final View v) {
				final Activity activity = getActivity();
				if (activity != null) activity.onBackPressed();
			}
		});
		this.updateReceiver = new BroadcastReceiver() {

			@SuppressWarnings("boxing")
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Runs first so the adapter exists before restoreState is called on it below.
				bindDetailsList();
				final User u = intent.getParcelableExtra("USER");
				if (u == null) return;
				// Broadcasts for another trick or user are ignored; a missing TRICK_ID extra reads
				// as 0 and only matches when trickId is also 0.
				if (intent.getLongExtra("TRICK_ID", 0) == trickId && u.id == userId) {
					if (detailsAdapter != null) detailsAdapter.restoreState(intent.getExtras());
					final View v = getView();
					if (v != null) {
						PictureUtils.loadPictureWithSize(u.pictureUrl, ProfileTrickDetailsFragment.this, PictureUtils.PictureSize.LARGE, (ImageView) v.findViewById(R.id.profileTrickDetailsAvatar), R.drawable.rider_default, true);
						((TextView) v.findViewById(R.id.profileTrickDetailsUserName)).setText(u.getDisplayName());
					}
				}
			}
		};
	}
}
