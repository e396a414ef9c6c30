/*
 * Stand-in for the Play Billing client (com.android.billingclient:billing 4.0; the Play Store it talks to can't be had here),
 * with only the members the app calls. A plain store: it connects at once, answers SKU details from its products in
 * store_products.json beside this file (on the class path), and ends every purchase flow unpaid, as a user who cancels
 * (USER_CANCELED to the PurchasesUpdatedListener). It holds no purchases, so queryPurchases answers OK with none.
 * Only a test's own call (payPurchases) makes a flow end paid; that purchase is then held by this client, where
 * acknowledge, consume and queryPurchases find it. Callbacks come on the main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static volatile boolean payPurchases;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    /** The purchases this client holds (only ones a test let through), by token, with their SKU type. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final Map<String, String> purchaseTypes = new LinkedHashMap<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For a test's own call only: from now on a purchase flow ends paid (true) or, as at start, cancelled (false). */
    public static void payPurchases(boolean pay) {
        payPurchases = pay;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Unlike the library, which binds to the Play Store and may report an error or later call
     * onBillingServiceDisconnected, this stub always reports OK on the next main-loop turn and
     * never disconnects. No method below checks ready, where the library answers
     * SERVICE_DISCONNECTED.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
        List<SkuDetails> details = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("store_products.json")) {
            JSONArray products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                if (product.getString("type").equals(params.getSkuType()) && params.getSkusList().contains(product.getString("productId"))) {
                    details.add(new SkuDetails(product.toString()));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("store_products.json", e);
        }
        main.post(() -> skuListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** The flow opens (OK); its end, cancelled or (a test's switch on) paid, comes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payPurchases) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        SkuDetails sku = params.getSkuDetails();
        String token = UUID.randomUUID().toString();
        List<Purchase> paid;
        try {
            JSONObject purchase = new JSONObject().put("orderId", "STAND-IN." + token).put("packageName", activity.getPackageName())
                    .put("productId", sku.getSku()).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("acknowledged", false);
            purchases.put(token, purchase);
            purchaseTypes.put(token, sku.getType());
            // The purchase carries an empty signature, where the library passes the Play Store's
            // signature of the purchase JSON.
            paid = Collections.singletonList(new Purchase(purchase.toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), paid));
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> held = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : purchases.entrySet()) {
            if (skuType.equals(purchaseTypes.get(purchase.getKey()))) {
                try {
                    held.add(new Purchase(purchase.getValue().toString(), ""));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), held);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        JSONObject purchase = purchases.get(params.getPurchaseToken());
        if (purchase != null) {
            try {
                purchase.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        purchaseTypes.remove(token);
        int code = purchases.remove(token) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(result(code), token));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The library requires it before build(); the stand-in has no pending purchases to enable. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The library's build() throws IllegalArgumentException when no listener was set or
         * pending purchases were not enabled; this stub builds anyway.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
