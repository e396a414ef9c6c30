/*
 * Drives the email sign-up and sign-in screens under Robolectric against a server started before
 * each test. The tests point the app at that server through the riders.api.base system property
 * and remove the property again afterwards. The static submit helper fills the sign-up form,
 * triggers the Done menu item and pumps the main looper until the screen finishes or the wait runs
 * out. The tests then read the stored access token, the result code and the next started activity.
 * One test stops the server midway, so its second sign-in attempt gets no answer at all.
 */
package com.obretia.ride_allinone.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Job 4: sign up with email (POST oauth/email_sign_up), the form's own checks, and email sign-in's errors. */
@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server and tearDown stops it, so every test begins against a
        // new instance.
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // The property is cleared after the stop so later tests don't inherit an address whose
        // server is gone.
        System.clearProperty("riders.api.base");
    }

    /** Fills the sign-up form, sends it and waits for the screen to finish, as a new rider signs up. */
    public static SignUpEmailActivity submit(String name, String email, String password) throws InterruptedException {
        SignUpEmailActivity a = Robolectric.buildActivity(SignUpEmailActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.signUpName)).setText(name);
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.wscMenuDone));
        // The loop runs at most 1500 passes of a 10 ms sleep plus a looper idle, about 15 s, and
        // ends early once finish() has been called. If the screen never finishes, the activity is
        // returned anyway, which the malformed-email test relies on to check that it stayed open.
        for (int i = 0; i < 1500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            // The sleep gives work on other threads time to complete, and idle then runs whatever
            // that work posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @Test
    public void signUpStoresTheSessionAndFinishes() throws Exception {
        SignUpEmailActivity a = submit("Ann Lee Smith", "ann@example.com", "secret1");
        assertNotNull(AppPrefs.getAccessToken(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(ExploreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void malformedEmailIsRefusedBeforeAnyRequest() throws Exception {
        // "ann@" has nothing after the @, so the form refuses it. The screen never finishes, so
        // submit spends its full wait of about 15 s here.
        SignUpEmailActivity a = submit("Ann", "ann@", "secret1");
        assertFalse(a.isFinishing());
        assertNull(AppPrefs.getAccessToken(a));
        assertEquals(a.getString(R.string.invalidEmailFormat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInShowsTheServersReasonThenANetworkError() throws Exception {
        SignInEmailActivity a = Robolectric.buildActivity(SignInEmailActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.email)).setText("alex@example.com");
        ((EditText) a.findViewById(R.id.password)).setText("not-his-password");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.wscMenuDone));
        // The wait ends as soon as any toast exists, so the assertion below reads the message
        // shown for the rejected password.
        SocialSignInTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong email or password.", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the same Done tap gets no answer. The screen reports that in an
        // alert dialog fragment tagged ALERT_DIALOG, not in a toast.
        server.stop();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.wscMenuDone));
        SocialSignInTest.await(() -> a.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG") != null);
        DialogFragment alert = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG");
        // The dialog's message is read from the view its shadow holds, which is cast to a
        // TextView.
        assertEquals(a.getString(R.string.networkError), ((TextView) shadowOf((AlertDialog) alert.getDialog()).getView()).getText().toString());
        assertFalse(a.isFinishing());
        assertNull(AppPrefs.getAccessToken(a));
    }

    @Test
    public void fullNameSplitsAtTheFirstSpace() {
        // Leading and trailing spaces are dropped and the split happens at the first run of
        // spaces. So "  Ann  Lee Smith " gives "Ann" and "Lee Smith", and the space inside the
        // last name is kept.
        SignUpEmailActivity.FullName n = SignUpEmailActivity.FullName.parse("  Ann  Lee Smith ", null);
        assertEquals("Ann", n.firstName);
        assertEquals("Lee Smith", n.lastName);
    }
}
