/*
 * Checks the Settings jobs against a StandInServer started per test and reached through
 * riders.api.base: resetting a password through ResetPasswordActivity, picking a language, and
 * signing out. Each screen is built as its own Robolectric activity, so the hand-over a device
 * would do is played step by step: a started intent is taken from the shadow, used to build or
 * feed the next activity, and its result handed back.
 */
package com.obretia.ride_allinone.controller;

import static com.obretia.ride_allinone.controller.SocialSignInTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 6 and 7 from Settings: change the language, reset the password, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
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

    /** Clicks the Settings row labelled labelRes, as the user taps it. */
    static void tapSetting(AccountSettingsActivity settings, int labelRes) {
        // The settings list is the first child of the content view; rows are built through the
        // adapter and matched by their settingsText label.
        ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (settings.getString(labelRes).equals(((TextView) row.findViewById(R.id.settingsText)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Fails naming the label when no row carries it.
        throw new AssertionError("no row " + settings.getString(labelRes));
    }

    private String resetPassword(String email) throws InterruptedException {
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.email)).setText(email);
        // The Done menu item sends the reset request; the outcome is shown only as a toast, which
        // is awaited.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.wscMenuDone));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resetPasswordSendsTheEmail() throws Exception {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_sent), resetPassword("alex@example.com"));
    }

    @Test
    public void resetPasswordForAnUnknownEmailShowsTheServersReason() throws Exception {
        // For an unknown email the toast carries the server's own message.
        assertEquals("No account with this email.", resetPassword("nobody@example.com"));
    }

    /** Job 1 from Settings: the choice is stored, the language screen just closes, no sign-in screen, and the app reads in it. */
    @Test
    public void languageChangedFromSettingsIsStoredAndJustFinishes() {
        // Starts in Russian, so the title check proves the screen reads in the stored language and
        // the later switch to English shows.
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "ru");
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        assertEquals("Настройки профиля", settings.getSupportActionBar().getTitle().toString());
        tapSetting(settings, R.string.selectLanguage);
        Intent request = shadowOf(settings).getNextStartedActivity();
        // JUST_FINISH true makes the language screen close after the pick instead of going on to
        // sign-in.
        assertTrue(request.getBooleanExtra("JUST_FINISH", false));
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, request).setup().get();
        ListView list = language.findViewById(R.id.list);
        // Row 1 is English, as the stored "en" below shows.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("en", AppPrefs.getAppLanguage(language));
        assertTrue(language.isFinishing());
        assertNull(shadowOf(language).getNextStartedActivity());

        // Hands the language screen's result code back to settings as a real return would;
        // settings then starts ProfileUpdateService and ends with RESULT_OK.
        shadowOf(settings).receiveResult(request, shadowOf(language).getResultCode(), null);
        assertEquals(ProfileUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // A new settings screen reads in the stored English.
        AccountSettingsActivity english = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        assertEquals("Profile settings", english.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToTheSplash() throws Exception {
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        // A signed-in session is needed so the sign-out has a token to clear.
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"sign-out-test\"}"),
                RuntimeEnvironment.getApplication());
        // ExploreActivity must exist to receive the intent the sign-out starts.
        ActivityController<ExploreActivity> explore = Robolectric.buildActivity(ExploreActivity.class).setup();
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        tapSetting(settings, R.string.logout);
        // The confirmation is found by its fragment tag and confirmed with the positive button.
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ALERT_DIALOG");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        // The token is gone by the time sign-out starts its next screen.
        assertNull(AppPrefs.getAccessToken(settings));

        // The intent settings started is handed to ExploreActivity as a new intent; from it,
        // ExploreActivity opens the splash screen and finishes.
        explore.newIntent(shadowOf(settings).getNextStartedActivity());
        Intent next = shadowOf(explore.get()).getNextStartedActivity();
        assertEquals(WSCSplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(explore.get().isFinishing());
    }
}
