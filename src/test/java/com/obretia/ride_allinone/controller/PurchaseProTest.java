package com.obretia.ride_allinone.controller;

import static com.obretia.ride_allinone.controller.AccountJobsTest.tapSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.billing.BillingManager;
import app.prefs.AppPrefs;

import backend.StandInServer;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 47: the paywall from the fetched Remote Config; purchases the Play Billing library reports are verified before Pro. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseProTest {
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/email_sign_up", "{\"email\":\"rider@example.com\",\"password\":\"secret1\","
                + "\"first_name\":\"Ann\",\"last_name\":\"Lee\"}"), RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /** Settings -> "Purchase restore": the paywall the app fetched from Remote Config, in the app's language, stays open
     *  with restore and close; a restore that finds no purchase says so and Pro stays off; close leaves the screen. */
    @Test
    public void paywallFromSettingsShowsTheFetchedTextsAndRestoreFindsNoPro() throws Exception {
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "ru");
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        tapSetting(settings, R.string.purchaseRestore);
        PurchaseProActivity screen = Robolectric.buildActivity(PurchaseProActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        View content = screen.findViewById(android.R.id.content);
        assertFalse(screen.isFinishing());
        assertNotNull(find(content, "Pro для райдеров"));
        assertNotNull(find(content, "Открыты все подводящие трюки\nПоддержка приложения"));

        playBilling(screen, new ArrayList<>(), new ArrayList<>()); // a store that connects and holds no purchase
        find(content, screen.getString(R.string.purchaseRestore)).performClick();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) idle();
        assertEquals(screen.getString(R.string.purchaseRestoreNoPro), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.hasPro(screen));
        find(content, screen.getString(android.R.string.cancel)).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPurchaseCountsOnlyOnceTheServerVerifiesIt() throws Exception {
        List<String> acknowledged = new ArrayList<>(), consumed = new ArrayList<>();
        PurchaseProActivity screen = Robolectric.buildActivity(PurchaseProActivity.class).setup().get();
        BillingManager billing = playBilling(screen, acknowledged, consumed);

        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase("subscribtion.monthly", "tok-refused")));
        for (int i = 0; i < 1500 && server.purchasesReceived() < 1; i++) idle();
        for (int i = 0; i < 20; i++) idle();
        assertEquals(Collections.emptyList(), acknowledged);
        assertFalse(AppPrefs.hasPro(screen));

        server.acceptPurchases(true);
        billing.onPurchasesUpdated(OK, Collections.singletonList(purchase("subscribtion.yearly", "tok-paid")));
        for (int i = 0; i < 1500 && !screen.isFinishing(); i++) idle();
        assertEquals(2, server.purchasesReceived());
        assertEquals(Collections.singletonList("tok-paid"), acknowledged);
        assertTrue(AppPrefs.hasPro(screen));
        assertEquals(ProfileUpdateService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());

        // A donation from a Pro user is consumed, with no verification asked.
        PurchaseProActivity donate = Robolectric.buildActivity(PurchaseProActivity.class).setup().get();
        playBilling(donate, acknowledged, consumed).onPurchasesUpdated(OK, Collections.singletonList(purchase("riders.support", "tok-donation")));
        idle();
        assertEquals(Collections.singletonList("tok-donation"), consumed);
        assertEquals(2, server.purchasesReceived());
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", token).put("purchaseState", 0)
                .put("acknowledged", false).put("packageName", "com.obretia.ride_allinone").put("purchaseTime", 1).toString(), "sig-" + token);
    }

    /** Puts a Play Billing client that answers OK in place of the one that cannot connect here; returns the screen's BillingManager. */
    private static BillingManager playBilling(PurchaseProActivity screen, List<String> acknowledged, List<String> consumed) throws Exception {
        BillingManager billing = (BillingManager) field(field(field(screen, "purchaseHelper"), "billingController"), "billingManager");
        Field client = BillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(billing, new BillingClient() {
            @Override public int getConnectionState() { return 2; }
            @Override public BillingResult isFeatureSupported(String feature) { return OK; }
            @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return OK; }
            @Override public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(OK, new ArrayList<>()); }
            @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
                acknowledged.add(params.getPurchaseToken());
                listener.onAcknowledgePurchaseResponse(OK);
            }
            @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
                consumed.add(params.getPurchaseToken());
                listener.onConsumeResponse(OK, params.getPurchaseToken());
            }
            @Override public void endConnection() { }
            @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
            @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
            @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
            @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { }
            @Override public void startConnection(BillingClientStateListener listener) { listener.onBillingSetupFinished(OK); }
            @Override public boolean isReady() { return true; }
        });
        return billing;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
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
