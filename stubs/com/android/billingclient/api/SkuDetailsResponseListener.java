/* Stand-in for the Play Billing client's SkuDetailsResponseListener (billing 4.0; see BillingClient): gets the SKU details asked. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
