/* Stand-in for the Play Billing client's PurchasesUpdatedListener (billing 4.0; see BillingClient): told how a purchase flow ended. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
