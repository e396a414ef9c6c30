/* Stand-in for the Play Billing client's BillingClientStateListener (billing 4.0; see BillingClient): told when a connection is set up or lost. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
