/*
 * Wraps a Play Billing BillingClient for one Activity and reports results to a single Listener.
 * The constructor builds the client with this object as its purchase listener and starts
 * connecting at once. A successful setup calls onBillingReady and then queries subscription
 * purchases. Public requests for purchases, SKU details, consumes and purchase flows pass through
 * runWhenConnected, which runs them at once or after a fresh connection attempt. SKU details from
 * querySkuDetails are cached in skuDetailsById, and a purchase flow needs its SKU cached there
 * first. Purchase queries and purchases finished in the billing UI both end in onPurchasesUpdated,
 * which hands OK results to onPurchasesRestored.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.analytics.Analytics;
import app.prefs.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Filled only from successful SKU detail responses and keyed by SKU id; a later response for
     * the same id replaces the entry.
     */
    private final Map<String, SkuDetails> skuDetailsById = new HashMap<>();

    private BillingClient billingClient;
    /**
     * Set true when setup reports OK and false on disconnect; runWhenConnected reads it to decide
     * whether to reconnect first.
     */
    private boolean connected;
    /**
     * Created on the first consumePurchase call. Tokens are added and nothing here removes them,
     * so each token is sent to consume at most once per manager.
     */
    private Set<String> scheduledTokens;
    /**
     * Holds -1 until the first setup result arrives, then the code of the latest setup attempt,
     * whether OK or not.
     */
    private int responseCode = -1;
    private final Activity activity;

    public BillingManager(Activity activity, final Listener listener) {
        this.activity = activity;
        this.listener = listener;

        // Purchase updates from this client come back to this object's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connecting starts right away; onSetupComplete runs only if this first setup returns OK.
        startConnection(() -> onSetupComplete());
    }

    /**
     * When not connected, the action becomes the callback of a new startConnection, so it runs
     * only if that setup returns OK and is otherwise not run at all.
     */
    private void runWhenConnected(final Runnable executeWhenConnected) {

        if (connected) {
            executeWhenConnected.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time
            startConnection(executeWhenConnected);
        }
    }

    private void reportBillingError(BillingResult result) {
        listener.onBillingError(result.getResponseCode());
    }

    private void reportConsumeResult(BillingResult result, String token) {
        listener.onPurchaseConsumed(token, result.getResponseCode());
    }

    private final Listener listener;

    private void consumeToken(String token, ConsumeResponseListener consumeListener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    /**
     * A non-zero code from launchBillingFlow is shown as a toast through
     * BillingResponse.showError; the purchase outcome itself arrives later in onPurchasesUpdated.
     */
    private void launchPurchaseFlow(String oldSkuToReplace, SkuDetails skuDetails) {
        DebugLog.logDebug("RIDERS BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (oldSkuToReplace != null));
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        if(billingResult.getResponseCode() != 0) {
            BillingSkus.BillingResponse.showError(billingResult.getResponseCode(), activity);
        }
    }

    /**
     * The listener hears onBillingReady before the purchase query is issued, so it comes before
     * any onPurchasesRestored from this query.
     */
    private void onSetupComplete() {
        listener.onBillingReady();
        queryPurchases();
    }

    /**
     * Asks only for subscription purchases; the call returns its result synchronously, and that
     * result is passed straight on.
     */
    private void queryActivePurchases() {
        onQueryPurchasesFinished(billingClient.queryPurchases(BillingClient.SkuType.SUBS));
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != 0) {
            DebugLog.logDebug("RIDERS BillingManager", "Billing client was null or result code (" + result.getResponseCode() + ") was bad - quitting");
            return;
        }


        DebugLog.logDebug("RIDERS BillingManager", "Query inventory was successful.");
        // A successful query is fed through onPurchasesUpdated with a newly built OK result, so
        // found purchases reach the listener the same way as new ones.
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), result.getPurchasesList());
    }

    private void onSkuDetailsResponse(SkuDetailsResponseListener skuListener,
                                      BillingResult billingResult,
                                      List<SkuDetails> skuDetailsList) {
        // Process the result.
        int responseCode = billingResult.getResponseCode();
        // Only OK results are cached, but the caller's listener receives every result, failed ones
        // included.
        if (responseCode == 0) {
            for (SkuDetails skuDetails : skuDetailsList) {
                skuDetailsById.put(skuDetails.getSku(), skuDetails);
            }
        }

        skuListener.onSkuDetailsResponse(billingResult, skuDetailsList);
    }

    private void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener skuListener) {
        billingClient.querySkuDetailsAsync(
                params,
                (billingResult, skuDetailsList) -> onSkuDetailsResponse(skuListener, billingResult, skuDetailsList));
    }

    /**
     * Initiate the billing client connection, execute callback runnable after.
     *
     * @param endConnectionCallback The runnable you wish to execute once the billing service
     * setup has finished successfully. The last setup result code
     * is available through {@link #getResponseCode()}.
     */
    public void startConnection(final Runnable endConnectionCallback) {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                DebugLog.logDebug("RIDERS BillingManager", "Setup finished. Response code: " + billingResult.getResponseCode());

                // connected is set before the callback runs, so work that calls runWhenConnected
                // from inside it runs directly. responseCode is stored after the callback, so
                // during the callback getResponseCode still gives the previous attempt's code,
                // which is -1 on the first.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    connected = true;
                    if (endConnectionCallback != null) {
                        endConnectionCallback.run();
                    }
                }
                BillingManager.this.responseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next runWhenConnected call will start a new connection before running its
                // action.
                connected = false;
            }
        });
    }

    /**
     * Copies the collection into a new list before handing it to onPurchasesLoaded; a null
     * collection throws from addAll.
     */
    public void handlePurchases(Collection<Purchase> purchases) {
        final List<Purchase> resultPurchases = new ArrayList<>();
        resultPurchases.addAll(purchases);

        listener.onPurchasesLoaded(resultPurchases);

    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // OK covers both purchases finished in the billing UI and results forwarded from a
        // purchases query. Cancels and other codes are only logged and recorded through
        // Analytics.setUserId, with no listener call.
        if (result.getResponseCode() == BillingResponseCode.OK) {
            listener.onPurchasesRestored(purchases);
        } else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            DebugLog.logDebug("RIDERS BillingManager", "Cancelled by user: " + result.getResponseCode());
            Analytics.setUserId("Paywall : Cancelled");
        } else {

            Analytics.setUserId("Paywall : Failed");
            DebugLog.logDebug("RIDERS BillingManager", "purchases updates not ok: " + result.getResponseCode());
        }
    }

    /**
     * Each acknowledge result is forwarded by its response code to onBillingError. This request is
     * sent to the client directly, not through runWhenConnected.
     */
    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseResponseListener billingResult = (billingResult2) -> {
            reportBillingError(billingResult2);
        };

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult);
    }

    /**
     * Consume the purchase with the given token; a token is only scheduled once.
     */
    public void consumePurchase(final String skuId) {
        // On the first call the set is empty, so the contains check is not needed. Example:
        // consumePurchase("t1") called twice sends one consume request; the second call logs and
        // returns.
        if (scheduledTokens == null) {
            scheduledTokens = new HashSet<>();
        } else if (scheduledTokens.contains(skuId)) {
            DebugLog.logDebug("RIDERS BillingManager", "Token was already scheduled to be consumed - skipping...");
            return;
        }

        scheduledTokens.add(skuId);

        ConsumeResponseListener consumeListener = (BillingResult result, String token) -> reportConsumeResult(result, token);

        // The token is recorded before connecting, so a repeat call made while a reconnect is
        // pending is also skipped.
        runWhenConnected(() -> consumeToken(skuId, consumeListener));
    }

    /**
     * Ends the billing client connection if it is ready. This can be called multiple times.
     */

    public void endConnection() {
        // A client that is not ready is left as is and nothing happens.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * In this class onPurchasesLoaded comes only from handlePurchases, onPurchasesRestored only
     * from an OK onPurchasesUpdated, and onBillingError only from acknowledgePurchase.
     */
    public interface Listener {

        void onPurchasesLoaded(List<Purchase> purchases);
        void onPurchasesRestored(List<Purchase> restoredPurchases);

        void onPurchaseConsumed(String token, int responseCode);

        void onBillingError(int billingResponse);
        void onBillingReady();
    }

    public void queryPurchases() {
        DebugLog.logDebug("RIDERS BillingManager", "queryPurchases");
        runWhenConnected(() -> queryActivePurchases());
    }

    public void querySkuDetails(SkuDetailsParams params, final SkuDetailsResponseListener skuListener) {
        runWhenConnected(() -> querySkuDetailsAsync(params, skuListener));
    }

    public void launchPurchaseFlow(String skuId, String skuType) {
        launchPurchaseFlowWithOldSku(skuId, null, skuType);
    }

    /**
     * Details must already be cached by a successful querySkuDetails for this id; otherwise the
     * call is logged and ignored.
     */
    public void launchPurchaseFlowWithOldSku(final String skuId, String oldSkuToReplace, String skuType) {
        SkuDetails skuDetails = skuDetailsById.get(skuId);
        if (skuDetails == null) {
            DebugLog.logDebug("RIDERS BillingManager", "Cannot Launching in-app purchase flow. No such skuId: " + skuId);
            return;
        }
        runWhenConnected(() -> launchPurchaseFlow(oldSkuToReplace, skuDetails));
    }
}
