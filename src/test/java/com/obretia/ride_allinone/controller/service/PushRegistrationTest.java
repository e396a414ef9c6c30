/*
 * Checks push handling. A token that arrives after sign-in is not registered at once. It is
 * registered through RegisterFcmService, which starts during the next UpdateService run. An
 * incoming push message becomes a notification. The test signs in with a raw POST to the server's
 * authenticate endpoint and stores the answer as the profile. Services are built and run
 * synchronously, and the started-service queue is drained by hand up to the registration service.
 */
package com.obretia.ride_allinone.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.google.firebase.messaging.RemoteMessage;
import com.obretia.ride_allinone.controller.RidersFcmListenerService;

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

/** Job 9: a new push token is sent to the server at the next start; a push message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    @Test
    public void newTokenIsRegisteredAndPushIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same request as StartFlowTest.post, built inline and without a Content-Type header.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/oauth/authenticate").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"provider\":\"vk\",\"code\":\"push-test\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // The answer body is stored as the profile, so the following services run as a
            // signed-in user.
            AppPrefs.saveUserProfile(in.next(), app);
        }

        Robolectric.buildIntentService(UpdateService.class, new Intent(app, UpdateService.class)).create().handleIntent(); // a start syncs
        RidersFcmListenerService fcm = Robolectric.buildService(RidersFcmListenerService.class).create().get();
        // The token arrives after the first sync has already run.
        fcm.onNewToken("fcm-token-1");
        // Receiving the token alone does not mark it as registered.
        assertFalse(AppPrefs.isRegIdSet(app));

        // the next start: no catalogue updates on the server, and the new token is sent
        Robolectric.buildIntentService(UpdateService.class, new Intent(app, UpdateService.class)).create().handleIntent();
        Intent started;
        // Drops the other started services from the queue until the registration service's intent
        // comes up.
        while (!RegisterFcmService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        Robolectric.buildIntentService(RegisterFcmService.class, started).create().handleIntent();
        // The flag is set only after the registration service has handled its intent.
        assertTrue(AppPrefs.isRegIdSet(app));

        Bundle data = new Bundle();
        data.putString("message", "Someone liked your video");
        data.putString("screen", "video detail");
        data.putString("object_id", "5");
        // A RemoteMessage built from a Bundle with the message, screen and object_id keys, as the
        // listener reads them.
        fcm.onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so a single message posts no duplicates.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
