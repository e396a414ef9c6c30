/*
 * Connects the paywall to the billing library through BillingManager and reports outcomes through
 * PurchaseBillingCallback. Once the manager reports ready, it queries details for the subscription
 * SKUs and hands them over as a map keyed by SKU. launchPurchase and restorePurchases only act
 * when the manager's response code is above -1, and restoreIfReady only when it is 0. The inner
 * listener consumes support purchases and acknowledges subscriptions. For restored purchases it
 * verifies each one with the server and passes the whole list to handlePurchases once all are
 * verified. detach clears the callback, so events that arrive afterwards are dropped.
 */
package com.obretia.ride_allinone.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.billing.BillingSkus;
import app.billing.BillingManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.ApiClient;
import com.obretia.ride_allinone.presenter.response.ProfileResponse;
import com.obretia.ride_allinone.presenter.response.PurchaseProResponse;
import com.obretia.ride_allinone.presenter.response.PurchaseProVerifyBody;

import app.databinding.font.ApiService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

import app.prefs.AppPrefs;
import app.prefs.DebugLog;

class PurchaseBillingController {
    private final BillingManager billingManager;
    /**
     * Not final, because detach sets it to null; every use checks for null first.
     */
    private PurchaseBillingCallback callback;

    /**
     * Result codes follow the billing library: 0 means OK and 6 means error.
     */
    interface PurchaseBillingCallback {
        void onSkuDetailsLoaded(Map<String, SkuDetails> skuDetails);

        void onPurchaseResult(int resultCode);

        void onRestoreEmpty(int resultCode);
    }

    PurchaseBillingController(Activity activity, PurchaseBillingCallback callback) {
        this.callback = callback;
        // Creating the manager starts the flow; the listener's onBillingReady then triggers
        // querySkuDetails.
        this.billingManager = new BillingManager(activity, new PurchaseEventListener());
    }

    /**
     * A non-zero code or an empty or null list is only logged, so the callback is never told that
     * details failed to load.
     */
    private void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
        if (responseCode.getResponseCode() != 0) {
            DebugLog.logDebug("RIDERS_PURCHASE_PRO", "Unsuccessful query for SkuDetails. Error code: " + responseCode);
        } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
            DebugLog.logDebug("RIDERS_PURCHASE_PRO", "Successful query for SkuDetails: " + skuDetailsList.size());
            Map<String, SkuDetails> result = new HashMap();
            Iterator iterator = skuDetailsList.iterator();

            while (iterator.hasNext()) {
                SkuDetails skuDetails = (SkuDetails) iterator.next();
                // If the list holds a SKU twice, the map keeps the last entry.
                result.put(skuDetails.getSku(), skuDetails);
            }

            if (callback != null) {
                callback.onSkuDetailsLoaded(result);
            }
        }

    }

    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only subscription SKUs are queried, with BillingSkus.skusFor supplying the list.
        params.setSkusList(BillingSkus.skusFor("subs")).setType("subs");
        this.billingManager.querySkuDetails(params.build(), (responseCode, skuDetailsList) -> {
            this.onSkuDetailsResponse(responseCode, skuDetailsList);
        });
    }

    void launchPurchase(SkuDetails skuDetails) {
        DebugLog.logDebug("RIDERS_PURCHASE_PRO", "buy: " + skuDetails.getTitle() + " manager state: " + this.billingManager.getResponseCode());
        // A response code of -1 or lower leaves the purchase unstarted, with no callback.
        if (this.billingManager.getResponseCode() > -1) {
            this.billingManager.launchPurchaseFlow(skuDetails.getSku(), "subs");
        }

    }

    void detach() {
        this.callback = null;
        this.billingManager.endConnection();
    }

    public void restoreIfReady() {
        // Stricter than restorePurchases: it queries only when the code is exactly 0.
        if (this.billingManager.getResponseCode() == 0) {
            this.billingManager.queryPurchases();
        }
    }

    void restorePurchases() {
        DebugLog.logDebug("RIDERS_PURCHASE_PRO", "restorePurchases manager state: " + this.billingManager.getResponseCode());
        if (this.billingManager.getResponseCode() > -1) {
            this.billingManager.queryPurchases();
        }

    }

    void refreshProfileAfterPurchase(Context context) {
        // The local pro flag is set first, and the profile refresh service is then started without
        // waiting for it.
        AppPrefs.setGotPro(context);
        Intent i = new Intent(context, ProfileUpdateService.class);
        context.startService(i);
    }

    private class PurchaseEventListener implements BillingManager.Listener {
        /**
         * Counts purchases verified in onPurchasesRestored. handlePurchases runs when the count
         * reaches the size of the restored list.
         */
        private int verifiedCount;

        private void notifyNoPurchases() {
            if (PurchaseBillingController.this.callback != null) {
                PurchaseBillingController.this.callback.onRestoreEmpty(0);
            }

        }

        @Override
        public void onPurchasesLoaded(List<Purchase> purchases) {
            Iterator purchaseIterator = purchases.iterator();

            while (true) {
                while (purchaseIterator.hasNext()) {
                    Purchase purchase = (Purchase) purchaseIterator.next();

                    Iterator skuIterator = purchase.getSkus().iterator();

                    while (skuIterator.hasNext()) {
                        String sku = (String) skuIterator.next();
                        // SKUs not listed below are skipped.
                        switch (sku) {
                            case "riders.support":
                                DebugLog.logDebug("RIDERS_PURCHASE_PRO", "Purchased support, consuming");
                                // Support purchases are consumed. The outcome arrives in
                                // onPurchaseConsumed, which forwards only code 0.
                                PurchaseBillingController.this.billingManager.consumePurchase(purchase.getPurchaseToken());
                                break;
                            case "subscribtion.monthly":
                            case "subscribtion.yearly":
                            case "subscribtion.monthly2":
                            case "subscribtion.monthly3":
                            case "subscribtion.yearly2":
                            case "subscribtion.yearly3":
                                DebugLog.logDebug("RIDERS_PURCHASE_PRO", "Purchased, acknowledging:" + sku);
                                // State 1 is the library's PURCHASED state. An unacknowledged
                                // purchase is acknowledged and reports nothing here. An already
                                // acknowledged one reports 0 at once. Any other state, such as
                                // pending, reports 6.
                                if (purchase.getPurchaseState() == 1) {
                                    if (!purchase.isAcknowledged()) {
                                        PurchaseBillingController.this.billingManager.acknowledgePurchase(purchase.getPurchaseToken());
                                    } else if (PurchaseBillingController.this.callback != null) {
                                        PurchaseBillingController.this.callback.onPurchaseResult(0);
                                    }
                                } else if (PurchaseBillingController.this.callback != null) {
                                    PurchaseBillingController.this.callback.onPurchaseResult(6);
                                }
                        }
                    }
                }

                return;
            }
        }

        @Override
        public void onPurchasesRestored(final List<Purchase> purchases) {
            DebugLog.logDebug("RIDERS_PURCHASE_PRO", "verify " + purchases.size() + " purchases");
            // An empty list reports onRestoreEmpty(0) on the main thread, and the loop below then
            // has nothing to do.
            if (purchases.size() == 0) {
                (new Handler(Looper.getMainLooper())).post(() -> {
                    this.notifyNoPurchases();
                });
            }

            final ApiService api = ApiClient.getInstance().getApiService();
            for (Purchase purchase : purchases) {
                // Support purchases count as verified at once; the rest are checked by the server
                if (purchase.getSkus().contains("riders.support")) {
                    DebugLog.logDebug("RIDE_LOAD", "verified: " + (this.verifiedCount + 1));
                    // Example: with 3 restored purchases, one of them support, the count reaches 3
                    // only after both server checks come back with pro.
                    ++this.verifiedCount;
                    if (this.verifiedCount == purchases.size()) {
                        PurchaseBillingController.this.billingManager.handlePurchases(purchases);
                    }
                } else {
                    // The server receives the purchase's original JSON and its signature.
                    PurchaseProVerifyBody body = new PurchaseProVerifyBody();
                    body.setMessage(purchase.getOriginalJson());
                    body.setSignature(purchase.getSignature());
                    // Replies are observed on the main thread, so the count changes there for
                    // server-checked purchases.
                    api.verifyProPurchase(body).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PurchaseProResponse>() {
                        public void onCompleted() {
                        }

                        public void onError(Throwable throwable) {
                            DebugLog.logDebug("RIDE_Verify", "onError: " + throwable.getMessage());
                            throwable.printStackTrace();
                            // Once the callback is gone the fallback is skipped, and the failed
                            // purchase never counts.
                            if (PurchaseBillingController.this.callback != null) {
                                // Fall back to the profile: if it already has pro, treat the purchases as verified
                                api.getProfile().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ProfileResponse>() {
                                    public void onCompleted() {
                                    }

                                    public void onError(Throwable throwable) {
                                        if (PurchaseBillingController.this.callback != null) {
                                            // If the profile request fails too, error 6 is
                                            // reported.
                                            PurchaseBillingController.this.callback.onPurchaseResult(6);
                                        }

                                    }

                                    public void onNext(ProfileResponse profileResponse) {
                                        // A profile with pro passes all purchases to
                                        // handlePurchases directly, without touching
                                        // verifiedCount. A profile without pro reports nothing.
                                        if (profileResponse.getFeatures().pro) {
                                            PurchaseBillingController.this.billingManager.handlePurchases(purchases);
                                        }

                                    }
                                });
                            }

                        }

                        public void onNext(PurchaseProResponse purchaseProResponse) {
                            if (purchaseProResponse != null) {
                                DebugLog.logDebug("RIDE_LOAD", "verified: " + (PurchaseEventListener.this.verifiedCount + 1));
                                // A null reply or pro=false leaves the count short, so
                                // handlePurchases is not reached for this list.
                                if (purchaseProResponse.getPro()) {
                                    ++PurchaseEventListener.this.verifiedCount;
                                    if (PurchaseEventListener.this.verifiedCount == purchases.size()) {
                                        PurchaseBillingController.this.billingManager.handlePurchases(purchases);
                                    }
                                }
                            }

                        }
                    });
                }
            }

        }

        @Override
        public void onPurchaseConsumed(String purchaseToken, int result) {
            DebugLog.logDebug("RIDERS_PURCHASE_PRO", "consumed, code = " + result);
            if (result == 0 && PurchaseBillingController.this.callback != null) {
                PurchaseBillingController.this.callback.onPurchaseResult(result);
            }

        }

        @Override
        public void onBillingError(int result) {
            // Only code 0 is forwarded; any other code is just logged.
            DebugLog.logDebug("RIDERS_PURCHASE_PRO", "Acknowledged, code = " + result);
            if (result == 0 && PurchaseBillingController.this.callback != null) {
                PurchaseBillingController.this.callback.onPurchaseResult(result);
            }

        }

        @Override
        public void onBillingReady() {
            // SKU details are reloaded every time the manager reports ready.
            PurchaseBillingController.this.querySkuDetails();
        }
    }
}
