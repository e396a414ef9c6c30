/*
 * Tests the app's opening screens under Robolectric. Before each test a StandInServer is started
 * and its base URL is published in the "riders.api.base" system property; after each test the
 * server is stopped and the property cleared. leaveSplash builds the splash, pumps the main looper
 * until the splash finishes, and returns the intent it started, and the tests check which activity
 * that intent names. The signed-in case first stores a language and a profile fetched from the
 * server through post, so these prefs are in place before the splash is built.
 */
package com.obretia.ride_allinone.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.prefs.AppPrefs;
import app.trick.SportListFragment;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start (JOBS "How a user moves through the app"): splash -> language -> sign-in choice, or -> ExploreActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Set before any activity is built, so the address is in place for everything the test
        // then runs.
        System.setProperty("riders.api.base", server.baseUrl());
        // a debug build skips the Play services check, as on a developer's device
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing it keeps one test's server address from carrying into the next test in the same
        // JVM.
        System.clearProperty("riders.api.base");
    }

    /** Waits for the splash's 2 s TimeoutRequest and returns the screen it opens. */
    private Intent leaveSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(WSCSplashScreen.class).setup().get();
        // Up to 1500 rounds of 10 ms, about 15 s, well past the 2 s timeout; the sleep lets real
        // time pass, and idle() then runs main-looper tasks posted in the meantime. If the splash
        // never finishes, the loop just ends and whatever was started, possibly nothing, is
        // returned.
        for (int i = 0; i < 1500 && !splash.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric's getNextStartedActivity takes the oldest started intent off its queue, or
        // returns null when none is left.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchOpensLanguageChoice() throws Exception {
        assertEquals(LanguageActivity.class.getName(), leaveSplash().getComponent().getClassName());
    }

    @Test
    public void tappingTheSplashTwiceOpensTheNextScreenOnce() {
        Activity splash = Robolectric.buildActivity(WSCSplashScreen.class).setup().get();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two taps at the same point: the first goes down at t and up at t+50, the second goes
            // down at t+100 and up at t+150.
            splash.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 200, 400, 0));
            splash.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 50, MotionEvent.ACTION_UP, 200, 400, 0));
        }
        assertEquals(LanguageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The first call took the only intent, so null here shows that the second tap started
        // nothing more.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void choosingALanguageOpensSignInChoice() {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = language.findViewById(R.id.list);
        // The row view comes from the list's own adapter, so the click reaches the item-click
        // handler with position 1. The test expects that row to store "en".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("en", AppPrefs.getAppLanguage(language));
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(WSCAuthChoiceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInOpensExploreOnTheTricksTab() throws Exception {
        // A stored language and a saved profile are expected to make the splash go straight to
        // ExploreActivity, skipping the language choice.
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        // The server's JSON answer to oauth/authenticate is saved as the profile exactly as it
        // came back.
        AppPrefs.saveUserProfile(post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"start-test\"}"),
                RuntimeEnvironment.getApplication());
        Intent next = leaveSplash();
        assertEquals(ExploreActivity.class.getName(), next.getComponent().getClassName());
        // Built with the splash's own intent, so any extras it carried reach ExploreActivity.
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class, next).setup().get();
        boolean tricksShown = false;
        // Only top-level fragments are checked. The test passes if any one of them is a visible
        // SportListFragment.
        for (Fragment f : explore.getSupportFragmentManager().getFragments()) {
            tricksShown |= f instanceof SportListFragment && f.isVisible();
        }
        assertTrue(tricksShown);
    }

    /** Posts JSON to the stand-in backend, as the app does, and returns the answer body. */
    public static String post(StandInServer server, String path, String body) throws Exception {
        // For example, a base URL plus "oauth/authenticate" gives base + "/oauth/authenticate".
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        // HttpURLConnection needs doOutput set before getOutputStream, or that call throws.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token. An empty body makes next() throw, and an error status makes getInputStream
        // throw.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
