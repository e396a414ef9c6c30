package com.obretia.ride_allinone.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

/** Jobs 2 and 3: sign in with a Facebook access token, and with a VK code through the captcha step. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        // the welcome animation restarts itself on every end; frames then run only when the clock moves
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** As await, but lets the clock run so frames (layout, the pager's pages) happen too. */
    static void awaitFrames(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void assertSignedIn(Activity auth) {
        assertTrue(auth.isFinishing());
        assertNotNull(AppPrefs.getAccessToken(auth));
        assertEquals(ExploreActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookTokenSignsInAndOpensExplore() throws Exception {
        WSCAuthChoiceActivity auth = Robolectric.buildActivity(WSCAuthChoiceActivity.class).setup().get();
        auth.requestAccessToken("fb-access-token", "facebook");
        awaitFrames(auth::isFinishing);
        assertSignedIn(auth);
    }

    @Test
    public void vkCodeNeedingCaptchaSignsInAfterTheAnswer() throws Exception {
        WSCAuthChoiceActivity auth = Robolectric.buildActivity(WSCAuthChoiceActivity.class).setup().get();
        awaitFrames(() -> auth.findViewById(R.id.vkButton) != null);
        auth.findViewById(R.id.vkButton).performClick();
        ShadowActivity shadow = shadowOf(auth);
        Intent vk = shadow.getNextStartedActivityForResult().intent;
        assertEquals(VkLoginActivity.class.getName(), vk.getComponent().getClassName());
        shadow.receiveResult(vk, Activity.RESULT_OK, new Intent().putExtra("token", "captcha-vk-code"));
        awaitFrames(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent captchaIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CaptchaActivity.class.getName(), captchaIntent.getComponent().getClassName());

        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, captchaIntent).setup().get();
        ((EditText) captcha.findViewById(R.id.captchaEt)).setText(server.captchaKey(captchaIntent.getStringExtra("captcha_sid")));
        captcha.findViewById(R.id.captchaSubmit).performClick();
        awaitFrames(captcha::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());

        shadow.receiveResult(captchaIntent, Activity.RESULT_OK, shadowOf(captcha).getResultIntent());
        awaitFrames(auth::isFinishing);
        assertSignedIn(auth);
    }
}
