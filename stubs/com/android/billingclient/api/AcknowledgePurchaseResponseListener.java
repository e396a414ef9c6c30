/* Stand-in for the Play Billing client's AcknowledgePurchaseResponseListener (billing 4.0; see BillingClient): told how an acknowledge ended. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
