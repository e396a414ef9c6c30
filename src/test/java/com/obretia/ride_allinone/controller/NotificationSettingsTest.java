/*
 * Exercises the notification settings end to end. setUp signs a user in through oauth/authenticate
 * and stores the returned profile. toggleLikes walks from Account Settings to the Notifications
 * list, taps the first row and runs the NotiSettingsUpdateService that the tap started. The tests
 * then compare the stored setting with the server's copy. The offline case removes the active
 * network, so the same tap ends with a toast and the stored value back as it was.
 */
package com.obretia.ride_allinone.controller;

import static com.obretia.ride_allinone.controller.AccountJobsTest.tapSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.NotiSettingsUpdateService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 10: a notification toggle reaches the server and the answer is stored; offline, the toggle is put back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    /**
     * setUp posts this, and the first test posts it again. Posting the same provider and code a
     * second time is how the test reads back the server's current profile, including
     * push_notification_settings.
     */
    private static final String SIGN_IN = "{\"provider\":\"vk\",\"code\":\"noti-settings-test\"}";
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        AppPrefs.setAppLanguage(app, "en");
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", SIGN_IN), app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /** Opens Settings -> Notifications, taps the LIKES row and runs the update service it starts. */
    private void toggleLikes() {
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        tapSetting(settings, R.string.notiSettings);
        NotificationSettingsActivity screen = Robolectric.buildActivity(NotificationSettingsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.notiSettings);
        // Row 0 is taken to be the LIKES setting. getView builds a fresh row view from the adapter
        // and clicks it, which must start the update service asserted below.
        list.getAdapter().getView(0, null, list).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotiSettingsUpdateService.class.getName(), started.getComponent().getClassName());
        // The started service is only recorded, so its work runs here, synchronously, through
        // handleIntent. The idle that follows delivers anything it posted to the main thread, such
        // as a toast.
        Robolectric.buildIntentService(NotiSettingsUpdateService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toggleReachesTheServerAndIsStored() throws Exception {
        // Likes start on, as stored from the sign-in profile, so one tap should turn them off.
        assertTrue(AppPrefs.getBoolean2(app, "likes"));
        toggleLikes();
        JSONObject onServer = new JSONObject(StartFlowTest.post(server, "oauth/authenticate", SIGN_IN))
                .getJSONObject("profile").getJSONObject("push_notification_settings");
        assertFalse(onServer.getBoolean("likes"));
        // Only the tapped key changes, so comments stay on.
        assertTrue(onServer.getBoolean("comments"));
        assertFalse(AppPrefs.getBoolean2(app, "likes"));
    }

    @Test
    public void offlineToggleIsPutBack() {
        // With a null active network the app sees no connection. The tap still starts the service,
        // since toggleLikes asserts that. Afterwards the stored value is true again and the
        // no_internet toast is the latest one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toggleLikes();
        assertTrue(AppPrefs.getBoolean2(app, "likes"));
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
