/* Stand-in for the Play Billing client's ConsumeResponseListener (billing 4.0; see BillingClient): told how a consume ended. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
