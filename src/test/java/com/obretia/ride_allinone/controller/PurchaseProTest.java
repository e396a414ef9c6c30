/*
 * Covers the Pro paywall: its texts and subscription rows, an unpaid tap, a restore that finds
 * nothing, closing the screen, and a paid purchase that turns Pro on only once the server accepts
 * it. setUp signs a new user up by email, marks the application debuggable and stores the profile.
 * BillingClient.payPurchases switches whether a purchase gets paid, and server.acceptPurchases
 * switches whether the server accepts it. Waiting uses idle, a 10 ms sleep plus a main-looper run,
 * repeated in loops capped by a count or a condition. buyRow and find locate views by their
 * visible text.
 */
package com.obretia.ride_allinone.controller;

import static com.obretia.ride_allinone.controller.AccountJobsTest.tapSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.android.billingclient.api.BillingClient;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 47: the paywall from the fetched Remote Config, its subscriptions from the store; a purchase is verified before Pro. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseProTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        // The debuggable flag is set on the application info before any screen is built, so code
        // that reads it sees it from the start.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/email_sign_up", "{\"email\":\"rider@example.com\",\"password\":\"secret1\","
                + "\"first_name\":\"Ann\",\"last_name\":\"Lee\"}"), RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // payPurchases is a static switch, so it is reset after every test; otherwise one test's
        // paid mode would carry into the next.
        BillingClient.payPurchases(false);
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /** Settings -> "Purchase restore": the paywall the app fetched from Remote Config, in the app's language, lists the store's
     *  subscriptions with their prices; a tap on one ends unpaid (the user cancels), nothing is sent for verification and Pro
     *  stays off; a restore finds no purchase and says so; close leaves the screen. */
    @Test
    public void paywallFromSettingsListsTheSubscriptionsAndEndsUnpaid() throws Exception {
        // Switching to ru after setUp's en makes the paywall texts below appear in Russian. The
        // store's own titles, such as "Pro for a month " with its trailing space, stay as given.
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "ru");
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        tapSetting(settings, R.string.purchaseRestore);
        PurchaseProActivity screen = Robolectric.buildActivity(PurchaseProActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        View content = screen.findViewById(android.R.id.content);
        View monthly = buyRow(content, "$2.99");
        assertNotNull(find(content, "Pro для райдеров"));
        assertNotNull(find(content, "Открыты все подводящие трюки\nПоддержка приложения"));
        assertNotNull(find(monthly, "Pro for a month "));
        buyRow(content, "$19.99").performClick();
        // Twenty passes, about 200 ms, let the cancelled purchase settle before the test asserts
        // that nothing changed.
        for (int i = 0; i < 20; i++) idle();
        assertFalse(screen.isFinishing());
        assertFalse(AppPrefs.hasPro(screen));
        // A count of zero shows that an unpaid tap never reaches verification.
        assertEquals(0, server.purchasesReceived());

        find(content, screen.getString(R.string.purchaseRestore)).performClick();
        // The loop waits up to 100 passes, about 1 s, or until any toast appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) idle();
        assertEquals(screen.getString(R.string.purchaseRestoreNoPro), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.hasPro(screen));
        // The close control is found by the text of android.R.string.cancel.
        find(content, screen.getString(android.R.string.cancel)).performClick();
        assertTrue(screen.isFinishing());
    }

    /** With the store's test switch on, a tapped subscription is paid: Pro only once the server verifies the purchase. */
    @Test
    public void aPurchaseCountsOnlyOnceTheServerVerifiesIt() throws Exception {
        BillingClient.payPurchases(true);
        PurchaseProActivity screen = Robolectric.buildActivity(PurchaseProActivity.class).setup().get();
        View content = screen.findViewById(android.R.id.content);

        buyRow(content, "$2.99").performClick();
        // The first loop waits until the first purchase reaches the server, up to 1500 passes.
        // Twenty more passes follow so its rejection is handled. acceptPurchases is still off, so
        // Pro must stay off and the screen must stay open.
        for (int i = 0; i < 1500 && server.purchasesReceived() < 1; i++) idle();
        for (int i = 0; i < 20; i++) idle();
        assertFalse(AppPrefs.hasPro(screen));
        assertFalse(screen.isFinishing());

        // From here the server accepts purchases, so the second tap should end with Pro set, the
        // screen finishing and ProfileUpdateService started. The received count is 2 because the
        // rejected purchase still counts.
        server.acceptPurchases(true);
        buyRow(content, "$19.99").performClick();
        for (int i = 0; i < 1500 && !screen.isFinishing(); i++) idle();
        assertEquals(2, server.purchasesReceived());
        assertTrue(AppPrefs.hasPro(screen));
        assertEquals(ProfileUpdateService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    /** The buy row showing this price, once the store's answer is shown: on screen, a finger's height (48dp) tall. */
    private static View buyRow(View content, String price) throws InterruptedException {
        // The loop waits up to about 1 s for the price text. If the text never appears, find
        // returns null and getParent throws, which fails the test.
        for (int i = 0; i < 100 && find(content, price) == null; i++) idle();
        View row = (View) find(content, price).getParent();
        assertTrue(row.isShown());
        // The minimum height is 48 dp converted to pixels: at density 2.0 the row must be at least
        // 96 px tall.
        assertTrue(row.getHeight() >= 48 * content.getResources().getDisplayMetrics().density);
        return row;
    }

    public static View find(View view, String text) {
        // contentEquals compares the CharSequence by its characters, so a styled or non-String
        // text still matches. The first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // The loop condition also tests instanceof, so a view that is not a ViewGroup has no
        // children to search and the method returns null for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
