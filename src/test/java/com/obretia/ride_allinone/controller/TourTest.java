/*
 * Follows the onboarding tour and where its choices end up. The tour syncs the catalogue, offers
 * discipline and survey pages, stores the survey answer and hands over to sign-up. After sign-in,
 * the main screen uploads the chosen disciplines, and the account screen can change them. The
 * second test re-creates or backgrounds the tour while its sync is still pending, then checks that
 * the pages still appear. Started services are not run automatically: runStarted takes them from
 * the application's started-service queue in order and runs the wanted one on the test thread. The
 * choreographer is paused, and awaitFrames waits for views and fragments to appear.
 */
package com.obretia.ride_allinone.controller;

import static com.obretia.ride_allinone.controller.SocialSignInTest.awaitFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;
import com.obretia.ride_allinone.controller.service.DisciplinesPutService;
import com.obretia.ride_allinone.controller.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 5: the onboarding tour's choices reach the server after sign-in; disciplines are managed again from the account. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {
    private StandInServer server;
    /**
     * The same Application is used for prefs and for the started-service queue across the whole
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        // A paused choreographer runs frame callbacks only when the test drives them, which is why
        // views are awaited through awaitFrames.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /** The discipline checkbox of the page's first row (left = first sport, right = second). */
    private static CheckBox sportBox(FragmentActivity a, int id) {
        // Builds row 0 anew from the adapter (convertView null) and finds its checkbox. A click on
        // it goes through whatever listener the adapter attached.
        return page(a).getAdapter().getView(0, null, page(a)).findViewById(id);
    }

    /** The list of the TourFragment shown now. */
    private static ListView page(FragmentActivity a) {
        // Without this, a fragment whose commit is still pending would not be found by its "TOUR"
        // tag.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentByTag("TOUR").getView().findViewById(R.id.tourSelectList);
    }

    /** Runs the started service of this type, skipping the other services started before it. */
    private void runStarted(Class<? extends IntentService> type) {
        Intent started;
        // Each call removes one entry from the queue, so the services skipped here cannot be run
        // later in the test.
        while (!type.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        // handleIntent runs the service's work synchronously, so its effects on prefs are in place
        // when this returns.
        Robolectric.buildIntentService(type, started).create().handleIntent();
    }

    @Test
    public void tourChoicesReachTheServerAfterSignInAndAreManagedLater() throws Exception {
        AppPrefs.setAppLanguage(app, "en");

        WSCAuthChoiceActivity auth = Robolectric.buildActivity(WSCAuthChoiceActivity.class).setup().get();
        awaitFrames(() -> auth.findViewById(R.id.getStarted) != null);
        auth.findViewById(R.id.getStarted).performClick();
        Intent tourIntent = shadowOf(auth).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tourIntent.getComponent().getClassName());

        TourActivity tour = Robolectric.buildActivity(TourActivity.class, tourIntent).setup().get();
        runStarted(UpdateService.class); // the tour syncs the catalogue first
        // The tour's first page is awaited only after the sync has run; the second test shows the
        // pages come after the sync ends.
        awaitFrames(() -> tour.getSupportFragmentManager().findFragmentByTag("TOUR") != null);
        View next = tour.findViewById(R.id.tourNextButton);
        // Next stays disabled until at least one sport is ticked.
        assertFalse(next.isEnabled());
        sportBox(tour, R.id.tourSportLeft).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        ListView survey = page(tour);
        // Picks survey row 1, so slot 1 of tourSurveySlugs is what gets stored.
        survey.performItemClick(survey.getAdapter().getView(1, null, survey), 1, 1);
        next.performClick();
        assertTrue(tour.isFinishing());
        // The answer is kept as a JSON array of slugs. If slot 1 held a slug s, the pref would
        // read ["s"].
        assertEquals("[\"" + app.getResources().getStringArray(R.array.tourSurveySlugs)[1] + "\"]", AppPrefs.getString2(app, "SURVEY"));
        Intent signUp = shadowOf(tour).getNextStartedActivity();
        assertEquals(WSCAuthChoiceActivity.class.getName(), signUp.getComponent().getClassName());
        // The SIGN_UP extra tells the sign-in choice screen to open in sign-up mode.
        assertTrue(signUp.getBooleanExtra("SIGN_UP", false));

        // signed in (as in SocialSignInTest), the main screen uploads the tour's disciplines; the server answers its list
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"tour-test\"}"), app);
        Robolectric.buildActivity(ExploreActivity.class).setup();
        runStarted(DisciplinesPutService.class);
        // The upload's answer replaces the stored list; the left sport ticked in the tour comes
        // back as [1].
        assertEquals("[1]", AppPrefs.getString2(app, "USER_DISCIPLINES"));

        // from the account: drop the first sport, take the second; leaving uploads the new list
        ChooseDisciplinesActivity choose = Robolectric.buildActivity(ChooseDisciplinesActivity.class,
                new Intent(app, ChooseDisciplinesActivity.class).putExtra("FROM_ROFILE_BIO_SCREEN", false)).setup().get();
        CheckBox first = sportBox(choose, R.id.tourSportLeft);
        // The box starts checked because USER_DISCIPLINES already holds that sport.
        assertTrue(first.isChecked());
        first.performClick();
        sportBox(choose, R.id.tourSportRight).performClick();
        // Leaving the screen starts the upload; nothing is sent while boxes are being toggled.
        choose.onBackPressed();
        runStarted(DisciplinesPutService.class);
        // After the left sport is unticked and the right one ticked, the server's answer holds
        // only 2.
        assertEquals("[2]", AppPrefs.getString2(app, "USER_DISCIPLINES"));
    }

    /** The screen as Android re-creates it (turned, or brought back after the process was dropped). */
    private static ActivityController<TourActivity> recreate(ActivityController<TourActivity> screen) {
        Bundle state = new Bundle();
        // Follows the order Android uses when it tears a screen down, so saveInstanceState fills
        // the bundle before the activity is destroyed.
        screen.pause().saveInstanceState(state).stop().destroy();
        // The new activity has no intent extras and gets only the saved bundle in onCreate.
        return Robolectric.buildActivity(TourActivity.class).setup(state);
    }

    /** Runs the sync the tour started and waits for its first page. */
    private void syncAndAwaitPage(TourActivity tour) throws Exception {
        runStarted(UpdateService.class);
        awaitFrames(() -> tour.getSupportFragmentManager().findFragmentByTag("TOUR") != null);
        // A missing page fails here with a clear assertion, even when awaitFrames has already
        // given up.
        assertNotNull(tour.getSupportFragmentManager().findFragmentByTag("TOUR"));
    }

    @Test
    public void pagesComeOnEveryVisitAndAfterTheScreenIsRecreated() throws Exception {
        AppPrefs.setAppLanguage(app, "en");
        // re-created before the sync ends: the pages come when it does
        ActivityController<TourActivity> screen = recreate(Robolectric.buildActivity(TourActivity.class).setup());
        syncAndAwaitPage(screen.get());
        // a later visit: the sync has nothing to update, the pages come all the same
        screen = Robolectric.buildActivity(TourActivity.class).setup();
        syncAndAwaitPage(screen.get());
        assertFalse(screen.get().findViewById(R.id.tourNextButton).isEnabled());
        sportBox(screen.get(), R.id.tourSportLeft).performClick();
        // Next is enabled on the re-created screen, so the ticked sport survived through the saved
        // state.
        assertTrue(recreate(screen).get().findViewById(R.id.tourNextButton).isEnabled());
        // sent to the background while the sync runs: the sync's end keeps the page for the return
        screen = Robolectric.buildActivity(TourActivity.class).setup();
        // The screen is stopped but not destroyed, so the sync below ends while it is in the
        // background.
        screen.pause().saveInstanceState(new Bundle()).stop();
        syncAndAwaitPage(screen.get());
        // isShown needs the whole view chain visible, which proves the page is attached after the
        // return.
        assertTrue(screen.start().resume().get().findViewById(R.id.tourNextButton).isShown());
    }
}
