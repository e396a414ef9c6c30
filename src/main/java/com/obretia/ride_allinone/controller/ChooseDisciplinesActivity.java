/*
 * Lets the user pick disciplines by hosting the disciplines page of TourFragment in
 * account-management mode. The result is preset to RESULT_CANCELED with the launch extras copied
 * back, and nothing in this class sets another result. Leaving with back, unless the
 * "FROM_ROFILE_BIO_SCREEN" flag is set, marks the disciplines as not sent and starts
 * DisciplinesPutService.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsCategory;
import app.analytics.Analytics;
import app.analytics.ScreenName;
import app.prefs.AppPrefs;
import addmedia.TourFragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.DisciplinesPutService;

public class ChooseDisciplinesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so every exit returns RESULT_CANCELED together with the extras the screen was
        // opened with.
        setResult(RESULT_CANCELED, new Intent().putExtras(getIntent().getExtras()));

        setContentView(R.layout.account_disciplines_activity);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.chooseDisciplines);
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);

        addDisciplinesFragment();

        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Disciplines: From profile", Long.toString(AppPrefs.getUid(this)));
    }

	@Override
	protected ScreenName getScreenName() {
		return ScreenName.PROFILE_BIO_EDIT_SPORTS;
	}

	private void addDisciplinesFragment() {

		// After recreation the restored fragment already sits in the container, so a new one is
		// only added when it is empty.
		if (getSupportFragmentManager().findFragmentById(R.id.accountDisciplinesLayout) == null) {
			Bundle args = new Bundle();
			// The page is passed as an enum ordinal, so reordering TourPage changes the number
			// stored under "WHAT".
			args.putInt("WHAT", TourActivity.TourPage.TOUR_DISCIPLINES.ordinal());
			args.putBoolean("MANAGE_ACCOUNT", true);

			Fragment fragment = new TourFragment();
			fragment.setArguments(args);

			getSupportFragmentManager().beginTransaction().add(R.id.accountDisciplinesLayout, fragment, "TOUR").commit();
		}
	}

    @Override
    public void onBackPressed() {

        if (!getIntent().getBooleanExtra("FROM_ROFILE_BIO_SCREEN", false)) {
            // The sent flag is cleared before DisciplinesPutService starts, with the
            // "USER_DISCIPLINES" extra.
            AppPrefs.setDisciplinesSent(this, false);
            startService(new Intent(this, DisciplinesPutService.class).putExtra(DisciplinesPutService.extraKey, "USER_DISCIPLINES"));
        }

        super.onBackPressed();
    }
}
