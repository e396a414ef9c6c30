/*
 * Plays the social sign-in flows on WSCAuthChoiceActivity: Facebook, a VK code that signs in
 * directly, and a VK code that needs a captcha. Each test answers the activity's
 * startActivityForResult calls itself. It builds the result intent that the login or captcha
 * screen would return and hands it back through the shadow's receiveResult. It then waits for the
 * choice screen to finish and checks the stored token and the start of ExploreActivity. The static
 * await and awaitFrames helpers are shared with other test classes; awaitFrames also advances the
 * looper clock, which the paused choreographer needs before it runs frames.
 */
package com.obretia.ride_allinone.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;

import java.net.ServerSocket;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: sign in with Facebook, and with a VK code through the captcha step (also after leaving one with Back). */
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

    /**
     * The loop polls up to 1500 times, with a 10 ms sleep and a looper idle each time, about 15 s
     * in all. It returns silently on timeout, so callers must assert their condition afterwards.
     */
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
            // Each pass moves the looper clock by 10 ms, matching the sleep, so the clock can
            // advance about 15 s before the helper gives up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void assertSignedIn(Activity auth) {
        assertTrue(auth.isFinishing());
        assertNotNull(AppPrefs.getAccessToken(auth));
        // getNextStartedActivity returns the oldest started intent not yet read, so this holds
        // only if ExploreActivity is the next start in the queue.
        assertEquals(ExploreActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    /** Plays Facebook's login screen: answers the login the app started with an access token. */
    private static void answerFacebookLogin(ShadowActivity auth, String accessToken) {
        // Reading the start removes it from the queue, so later peeks see only starts made after
        // this one.
        Intent login = auth.getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        // The request that the SDK put into the login intent supplies the application id and
        // permissions, so the returned token matches what was asked for.
        LoginClient.Request request = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The third argument is the token's user id.
        AccessToken token = new AccessToken(accessToken, request.getApplicationId(), "1", request.getPermissions(), null, null,
                AccessTokenSource.WEB_VIEW, null, null, null);
        // The result is wrapped the way LoginFragment reads it: a RESULT_KEY extra holding a token
        // result built from the same request.
        auth.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
    }

    @Test
    public void facebookButtonSignsIn() throws Exception {
        WSCAuthChoiceActivity auth = Robolectric.buildActivity(WSCAuthChoiceActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(auth);
        // The buttons appear only after frames have run, so the wait advances the clock instead of
        // only idling.
        awaitFrames(() -> auth.findViewById(R.id.fbButton) != null);
        auth.findViewById(R.id.fbButton).performClick();
        awaitFrames(() -> shadow.peekNextStartedActivityForResult() != null);
        answerFacebookLogin(shadow, "fb-alex");
        // Only finishing is awaited here; assertSignedIn then checks the token and the next
        // screen.
        awaitFrames(auth::isFinishing);
        assertSignedIn(auth);
        assertEquals(1, AppPrefs.getUid(auth));
    }

    /** Taps the VK button and plays VK's authorize page, which hands back the code. */
    private static void answerVk(WSCAuthChoiceActivity auth, String code) {
        auth.findViewById(R.id.vkButton).performClick();
        // The started activity must be VkLoginActivity. Its answer is returned with the code in
        // the "token" extra.
        Intent vk = shadowOf(auth).getNextStartedActivityForResult().intent;
        assertEquals(VkLoginActivity.class.getName(), vk.getComponent().getClassName());
        shadowOf(auth).receiveResult(vk, Activity.RESULT_OK, new Intent().putExtra("token", code));
    }

    @Test
    public void signInThatFailedCanBeTriedAgain() throws Exception {
        WSCAuthChoiceActivity auth = Robolectric.buildActivity(WSCAuthChoiceActivity.class).setup().get();
        awaitFrames(() -> auth.findViewById(R.id.vkButton) != null);
        // Port 0 makes the system pick an unused port, and the address is built from that port
        // before the block closes the socket.
        try (ServerSocket offline = new ServerSocket(0)) { // no server answers there once it is closed
            System.setProperty("riders.api.base", "http://localhost:" + offline.getLocalPort());
        }
        answerVk(auth, "vk-maria");
        // A failed sign-in shows a dialog and leaves the choice screen open, so the sign-in can be
        // tried again.
        awaitFrames(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(auth.isFinishing());

        // Pointing back at the running server lets the second try succeed with the same code.
        System.setProperty("riders.api.base", server.baseUrl());
        Thread.sleep(1600); // the button ignores a second tap within 1.5 s (wall clock)
        answerVk(auth, "vk-maria");
        awaitFrames(auth::isFinishing);
        assertSignedIn(auth);
    }

    @Test
    public void vkCodeNeedingCaptchaSignsInAfterTheAnswer() throws Exception {
        WSCAuthChoiceActivity auth = Robolectric.buildActivity(WSCAuthChoiceActivity.class).setup().get();
        awaitFrames(() -> auth.findViewById(R.id.vkButton) != null);
        ShadowActivity shadow = shadowOf(auth);
        // This code makes the app start CaptchaActivity instead of finishing, as asserted below.
        answerVk(auth, "captcha-vk-code");
        awaitFrames(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent captchaIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CaptchaActivity.class.getName(), captchaIntent.getComponent().getClassName());

        // a picture that can't be had: the screen says so and offers another one
        CaptchaActivity failed = Robolectric.buildActivity(CaptchaActivity.class,
                new Intent(captchaIntent).putExtra("captcha_img", server.baseUrl() + "/captcha/missing.png")).setup().get();
        // The screen above was built from a copy of the intent whose captcha_img names a picture
        // the server doesn't have. Its retry control must become visible.
        View another = failed.findViewById(R.id.loadAnotherImage);
        awaitFrames(another::isShown);
        assertTrue(another.isShown());
        // The failed load is also reported with the loadingErrorRetry toast.
        assertEquals(failed.getString(R.string.loadingErrorRetry), ShadowToast.getTextOfLatestToast());

        // left with Back: the next try is sent again and asks for a new captcha
        CaptchaActivity backedOut = Robolectric.buildActivity(CaptchaActivity.class, captchaIntent).setup().get();
        backedOut.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(backedOut.isFinishing());
        // Handing the backed-out screen's result code and intent to the choice screen plays a
        // return from the captcha without an answer.
        shadow.receiveResult(captchaIntent, shadowOf(backedOut).getResultCode(), shadowOf(backedOut).getResultIntent());
        Thread.sleep(1600); // the button ignores a second tap within 1.5 s (wall clock)
        answerVk(auth, "captcha-vk-code");
        awaitFrames(() -> shadow.peekNextStartedActivityForResult() != null);
        // The retried code asks for a captcha again, so the CaptchaActivity below works from this
        // new intent and its captcha_sid.
        captchaIntent = shadow.getNextStartedActivityForResult().intent;

        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, captchaIntent).setup().get();
        ImageView picture = captcha.findViewById(R.id.captchaIv);
        // The picture loads asynchronously, so the wait needs both visibility and a drawable.
        awaitFrames(() -> picture.isShown() && picture.getDrawable() != null);
        assertTrue("the captcha picture is shown", picture.isShown() && picture.getDrawable() != null);
        View submit = captcha.findViewById(R.id.captchaSubmit);
        // A height above zero shows that the submit button has been laid out and can be reached.
        assertTrue(submit.isShown() && submit.isEnabled() && submit.getHeight() > 0);
        ((EditText) captcha.findViewById(R.id.captchaEt)).setText(server.captchaKey(captchaIntent.getStringExtra("captcha_sid")));
        // The text typed above is what captchaKey returns for this captcha_sid, so the answer
        // should be accepted.
        captcha.findViewById(R.id.captchaSubmit).performClick();
        awaitFrames(captcha::isFinishing);
        // RESULT_OK shows that the screen accepted the answer; its result intent carries the
        // answer back to the choice screen.
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());

        // Passing the captcha screen's result back lets the sign-in continue until the choice
        // screen finishes.
        shadow.receiveResult(captchaIntent, Activity.RESULT_OK, shadowOf(captcha).getResultIntent());
        awaitFrames(auth::isFinishing);
        assertSignedIn(auth);
    }
}
