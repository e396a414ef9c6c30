/*
 * Checks how ExploreActivity reacts to push data. Each screen and object_id pair, delivered as a
 * new intent, must leave a given fragment as the current one. A notification built from a received
 * message must, when opened, start RidersNotiFeedbackService with the message's feedback code.
 * setUp signs a user in and stores the profile. The first test also runs the UpdateService sync so
 * the trick screens have data. All cases run one after another on the same activity, and each is
 * checked against the fragment its own intent brought up.
 */
package com.obretia.ride_allinone.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import addmedia.CommentsFragment;
import addmedia.FeedFragment;
import addmedia.UserActivityFragment;

import app.prefs.AppPrefs;
import app.profile.ProfileFragment;
import app.trick.CategoryListFragment;
import app.trick.TrickCommentsFragment;
import app.trick.TrickFragment;
import app.trick.TrickListFragment;

import backend.StandInServer;

import com.google.firebase.messaging.RemoteMessage;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.fragments.find.CoachListFragment;
import com.obretia.ride_allinone.controller.service.RidersNotiFeedbackService;
import com.obretia.ride_allinone.controller.service.UpdateService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 9: a push's screen/object_id opens its screen in ExploreActivity; an opened push reports its feedback code. */
@RunWith(RobolectricTestRunner.class)
public class PushTargetTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        AppPrefs.setAppLanguage(app, "en");
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"push-target-test\"}"), app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    @Test
    public void eachPushScreenOpensItsScreen() {
        // The sync runs synchronously, before the activity starts.
        Robolectric.buildIntentService(UpdateService.class, new Intent(app, UpdateService.class)).create().handleIntent();
        ActivityController<ExploreActivity> explore = Robolectric.buildActivity(ExploreActivity.class).setup();
        // seeded media are numbered from 1001 in seed order (a photo, then a video); 999 is no trick
        Object[][] cases = {
                {"photo detail", "1001", CommentsFragment.class},
                {"video comments", "1002", CommentsFragment.class},
                {"tricks discipline", "1", CategoryListFragment.class},
                {"tricks category", "11", TrickListFragment.class},
                {"trick", "101", TrickFragment.class},
                {"trick", "999", UserActivityFragment.class},
                {"trick_questions", "101", TrickCommentsFragment.class},
                {"editors picks", null, FeedFragment.class},
                {"activity list", null, UserActivityFragment.class},
                {"search tab", null, CoachListFragment.class},
                {"user profile", "2", ProfileFragment.class},
        };
        // Each row holds a screen name, an object_id or null, and the fragment class expected.
        // With object_id 999, the "trick" screen is expected to show UserActivityFragment instead
        // of TrickFragment.
        for (Object[] c : cases) {
            // newIntent delivers the extras to the running activity. A null object_id is still put
            // in as an extra whose value is null.
            explore.newIntent(new Intent(app, ExploreActivity.class).putExtra("screen", (String) c[0]).putExtra("object_id", (String) c[1]));
            shadowOf(Looper.getMainLooper()).idle();
            // Idling the looper runs posted work, and executePendingTransactions commits any
            // fragment change, so getCurrentFragment reflects this case and not the previous one.
            explore.get().getSupportFragmentManager().executePendingTransactions();
            // The failure message names the case, for example "trick 999".
            assertEquals(c[0] + " " + c[1], c[2], explore.get().getCurrentFragment().getClass());
            // For category 11, the action bar title must also show that category's name.
            if ("tricks category".equals(c[0])) assertEquals("Flat ground", ((TextView) explore.get().findViewById(R.id.abTitle)).getText().toString());
        }
    }

    @Test
    public void openedPushReportsItsFeedbackCode() {
        Bundle data = new Bundle();
        data.putString("message", "New in editors picks");
        data.putString("screen", "editors picks");
        data.putString("feedback_code", "fb-42");
        // onMessageReceived is called directly with a message carrying a screen and a
        // feedback_code. The notification it posts is the first one the NotificationManager holds.
        Robolectric.buildService(RidersFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content PendingIntent's saved intent is what a tap would deliver, so starting
        // ExploreActivity with it reproduces opening the push.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();

        Robolectric.buildActivity(ExploreActivity.class, tap).setup();
        Intent started;
        // Started services are read in order until RidersNotiFeedbackService appears, and any
        // other service the activity started is skipped. If the queue runs empty first,
        // getNextStartedService returns null and the getComponent call throws.
        while (!RidersNotiFeedbackService.class.getName().equals((started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        Robolectric.buildIntentService(RidersNotiFeedbackService.class, started).create().handleIntent();
        // The server must have received exactly one feedback code, the one the message carried.
        assertEquals(Collections.singletonList("fb-42"), server.pushFeedback());
    }
}
