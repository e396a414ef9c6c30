/*
 * Checks view counting end to end. The test opens the comments of post 1001 on ExploreActivity,
 * pauses and resumes the screen, and runs the ViewCountService intent that this starts. It then
 * reads the post's view count and the local queue. setUp gives each test a fresh StandInServer and
 * a signed-in profile, and tearDown stops the server and clears the address property. The second
 * half stops the server before sending, so the view stays in the "VIEWS_COUNT" preference.
 */
package com.obretia.ride_allinone.controller.service;

import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import addmedia.CommentsFragment;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.StartFlowTest;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 23: an opened post is queued as a view on pause and posted on resume; only a 204 empties the queue. */
@RunWith(RobolectricTestRunner.class)
public class ViewCountTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // The address is a JVM-wide property. tearDown clears it so that no later test sees the
        // address of a server that has been stopped.
        System.setProperty("riders.api.base", server.baseUrl());
        // In the StandInServer handler for oauth/authenticate, a vk code that does not start with
        // "captcha" skips the captcha branch. The call therefore always signs in, creating a user
        // the first time, and its answer is saved as the current profile.
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"views-test\"}"), app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /**
     * Reads photo 1001 straight from the server over HTTP, not through the app. The "\\A"
     * delimiter makes a single next() return the whole body. The server only finds the post under
     * "photos" if its type is "photo".
     */
    private long views() throws Exception {
        try (Scanner in = new Scanner(new URL(server.baseUrl() + "/user_content/photos/1001").openStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getLong("view_count");
        }
    }

    /**
     * Counts the entries of the JSON array stored under "VIEWS_COUNT" in the default shared
     * preferences. A missing key reads as "[]", which gives 0.
     */
    private static int queued(Application app) throws Exception {
        return new JSONArray(PreferenceManager.getDefaultSharedPreferences(app).getString("VIEWS_COUNT", "[]")).length();
    }

    /** Pauses and resumes the screen and runs the ViewCountService the resume starts. */
    private void pauseResumeAndSend(ActivityController<ExploreActivity> controller) {
        controller.pause().resume();
        Intent service;
        // Skips every other service the screen started until a ViewCountService intent turns up.
        // If the queue runs dry, service is null and the assertNotNull below fails.
        while ((service = shadowOf(app).getNextStartedService()) != null
                && !ViewCountService.class.getName().equals(service.getComponent().getClassName())) { }
        assertNotNull(service);
        // The service is built from the captured intent and its handleIntent is called directly.
        // The send has therefore finished before the assertions that follow.
        Robolectric.buildIntentService(ViewCountService.class, service).create().handleIntent();
    }

    @Test
    public void viewsAreSentOnceAndKeptWhenTheServerFails() throws Exception {
        long before = views();
        ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class).setup();
        Navigator.openComments(controller.get(), 1001, true, null);
        // Opening the comments adds the fragment later, so the test polls until a CommentsFragment
        // is attached.
        await(() -> controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommentsFragment));
        pauseResumeAndSend(controller);
        assertEquals(before + 1, views());
        // Exactly one view was added, and the successful send left nothing queued.
        assertEquals(0, queued(app));

        Navigator.openComments(controller.get(), 1001, true, null);
        // The first CommentsFragment is still held by the fragment manager, so the second opening
        // is only done once there are two.
        await(() -> controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof CommentsFragment).count() > 1);
        // With the server down the send fails. tearDown calls stop a second time.
        server.stop();
        pauseResumeAndSend(controller);
        // One entry: the first view was already removed, so only the failed second view remains.
        assertEquals(1, queued(app));
    }
}
