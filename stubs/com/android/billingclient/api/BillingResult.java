/* Stand-in for the Play Billing client's BillingResult (billing 4.0; see BillingClient): a response code (BillingClient.BillingResponseCode). */
package com.android.billingclient.api;

/**
 * Unlike the Play Billing library's BillingResult, this stub keeps no debug message: there is no
 * getDebugMessage or Builder.setDebugMessage.
 */
public final class BillingResult {
    private int responseCode;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static class Builder {
        private int responseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.responseCode = responseCode;
            return result;
        }
    }
}
