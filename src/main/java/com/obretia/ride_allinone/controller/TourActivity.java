/*
 * Onboarding tour shown as a sequence of TourFragment pages, one per TourPage constant. On a fresh
 * start it waits for UpdateService's "update-finished" local broadcast before showing page 0.
 * Pressing next saves the current fragment's selection, then either shows the next page or, after
 * the last one, marks the survey passed and finishes. The current index is kept in page and
 * carried through the saved state, so the button still knows where it is after re-creation.
 */
package com.obretia.ride_allinone.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import addmedia.TourFragment;

import app.analytics.ScreenName;
import app.prefs.AppPrefs;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;
import com.obretia.ride_allinone.controller.service.UpdateService;

/**
 * The onboarding tour: one TourFragment per TourPage, in order; the next button saves a page's
 * choices and moves on, the last page marks the survey passed and closes the tour (before sign-in,
 * opening the sign-up pages: WSCAuthChoiceActivity's SIGN_UP extra).
 */
public class TourActivity extends BaseActivity {

    /**
     * arrayRes names the page's items (0 = the sports from the database), slugArrayRes the values
     * saved for them, imageRes a picture shown instead of a list (-1 = none).
     */
    public enum TourPage {
        /**
         * The 0 values make the fragment list the synced sports instead of resource arrays.
         */
        TOUR_DISCIPLINES(0, 0, -1),
        SURVEY(R.array.tourSurvey, R.array.tourSurveySlugs, -1);

        public final int arrayRes;
        public final int slugArrayRes;
        public final int imageRes;

        TourPage(int arrayRes, int slugArrayRes, int imageRes) {
            this.arrayRes = arrayRes;
            this.slugArrayRes = slugArrayRes;
            this.imageRes = imageRes;
        }
    }

    /**
     * Index of the page shown, always equal to the TourPage ordinal that showPage put in the
     * fragment's "WHAT" argument.
     */
    private int page;
    /**
     * Non-null only while waiting for the sync broadcast; it is cleared when the broadcast fires,
     * so onDestroy unregisters only a receiver that is still registered.
     */
    private BroadcastReceiver syncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_activity);
        getSupportActionBar().hide();
        if (getSupportFragmentManager().findFragmentByTag("TOUR") == null) {
            // the disciplines page lists the local catalogue's sports: the pages come once it is synced
            // (again when the screen is re-created before that)
            syncReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Fires only once: it unregisters itself before showing the first page.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    syncReceiver = null;
                    showPage(0);
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, new IntentFilter("com.obretia.ride_allinone.update-finished"));
            startService(new Intent(this, UpdateService.class));
        } else {
            // A restored "TOUR" fragment means the activity is being re-created, so
            // savedInstanceState is non-null here and holds the index.
            page = savedInstanceState.getInt("TOUR_PAGE");
        }
        findViewById(R.id.tourNextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment current = getSupportFragmentManager().findFragmentById(R.id.tourContainer);
                if (current instanceof TourFragment) {
                    ((TourFragment) current).saveSelection();
                }
                // With the two pages, next on page 0 shows page 1, and next on page 1 ends the
                // tour.
                if (page + 1 < TourPage.values().length) {
                    showPage(page + 1);
                } else {
                    AppPrefs.setSurveyPassed(TourActivity.this);
                    // A user who is not signed in goes on to the sign-up choice; a signed-in user
                    // just returns to the screen below.
                    if (AppPrefs.getAccessToken(TourActivity.this) == null) {
                        startActivity(new Intent(TourActivity.this, WSCAuthChoiceActivity.class).putExtra("SIGN_UP", true));
                    }
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (syncReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    /**
     * The index must be within TourPage.values(); it is stored first so that the next button and
     * onSaveInstanceState see the new page.
     */
    private void showPage(int index) {
        page = index;
        Bundle args = new Bundle();
        args.putInt("WHAT", TourPage.values()[index].ordinal());
        args.putBoolean("MANAGE_ACCOUNT", false);
        Fragment fragment = new TourFragment();
        fragment.setArguments(args);
        // The sync broadcast can arrive after the activity's state is saved, when a plain commit
        // would throw; the "TOUR" tag is what onCreate checks on re-creation.
        getSupportFragmentManager().beginTransaction().replace(R.id.tourContainer, fragment, "TOUR").commitAllowingStateLoss();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("TOUR_PAGE", page);
    }

    @Override
    protected ScreenName getScreenName() {
        return ScreenName.TOUR;
    }
}
