/*
 * Stand-in for the Play Billing client's SkuDetails (billing 4.0; see BillingClient): one product of the store, read from
 * its JSON as the library reads it (productId, type, title, price; the stand-in's come from store_products.json).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
