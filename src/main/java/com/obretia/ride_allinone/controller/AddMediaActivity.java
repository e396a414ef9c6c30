/*
 * Hosts the media upload fragment once it has checked that the user is signed in, under a title
 * chosen from intent flags. All intent extras are forwarded as the fragment's arguments. The
 * fragment is looked up by the "ADD_MEDIA_FRAGMENT" tag, so a recreated activity reuses the
 * restored fragment instead of adding a second one.
 */
package com.obretia.ride_allinone.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import addmedia.AddMediaFragment;

import com.obretia.ride_allinone.R;

public class AddMediaActivity extends BaseActivity {

	/**
	 * Returns true after a toast when no access token is stored, and callers treat true as "stop
	 * here".
	 */
	public static boolean requireSignIn(Context context) {
		if (AppPrefs.getAccessToken(context) == null) {
			Toast.makeText(context, R.string.shouldSignIn, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_media_activity);

		// Runs before the action bar is touched. A signed-out user is sent to WSCSplashScreen, and
		// the return skips the rest of setup after finish.
		if (requireSignIn(this)) {
			startActivity(new Intent(this, WSCSplashScreen.class));
			finish();
			return;
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setElevation(0);
		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setBackgroundDrawable(AppUtils.getDrawableCompat(this, R.color.wscAlmostBlack));

		boolean isProfile = getIntent().getBooleanExtra("PROFILE_MEDIA", false);
		// UPLOAD_AVATAR defaults to true, so PROFILE_MEDIA alone gives uploadProfilePhoto. Without
		// PROFILE_MEDIA the title stays uploadTrick whatever the second flag says.
		boolean isProfilePhoto = getIntent().getBooleanExtra("UPLOAD_AVATAR", true);

		int title = R.string.uploadTrick;

		if (isProfile) {
			title = isProfilePhoto ? R.string.uploadProfilePhoto : R.string.uploadProfileCover;
		}

		actionBar.setTitle(title);

		// After a configuration change the fragment manager restores the tagged fragment, and
		// adding again would stack a duplicate.
		if (findMediaFragment() == null) {
			addMediaFragment();
		}
	}

	private AddMediaFragment findMediaFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("ADD_MEDIA_FRAGMENT");
		return fragment instanceof AddMediaFragment ? (AddMediaFragment) fragment : null;
	}

	private void addMediaFragment() {

		Fragment fragment = new AddMediaFragment();
		fragment.setArguments(getIntent().getExtras());

		showMediaFragment(fragment);
	}

	private void showMediaFragment(Fragment fragment) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.frameLayout, fragment, "ADD_MEDIA_FRAGMENT");
		// Executing pending transactions right after the commit attaches the fragment before
		// onCreate returns.
		transaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
	}
}
