/*
 * Holds the fixed lists of in-app and subscription product ids and maps Play Billing response
 * codes to user-facing messages. skusFor picks a list by product type, and
 * BillingResponse.showError records a matching code in Analytics and shows its message as a short
 * toast.
 */
package app.billing;

import android.content.Context;
import android.widget.Toast;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import com.android.billingclient.api.BillingClient.SkuType;
import com.obretia.ride_allinone.R;

import java.util.Arrays;
import java.util.List;

public final class BillingSkus {

    private static final String[] INAPP_SKUS   = {"riders.support"};
    private static final String[] SUBSCRIPTION_SKUS  = {"subscribtion.monthly", "subscribtion.monthly2", "subscribtion.monthly3" ,"subscribtion.yearly", "subscribtion.yearly2", "subscribtion.yearly3"};

    /**
     * Compares type by reference with SkuType.INAPP, so any other value, null included, gets the
     * subscription list. The result is a fixed-size view backed by the static array.
     */
    public static List<String> skusFor(String type) {
        if(type == SkuType.INAPP) {
            return Arrays.asList(INAPP_SKUS);
        }

        return Arrays.asList(SUBSCRIPTION_SKUS);
    }

    /**
     * Each constant pairs a response code with a string resource; DEVELOPER_ERROR and ERROR share
     * the generic error message.
     */
    public enum BillingResponse {
        FEATURE_NOT_SUPPORTED(-2, R.string.billingErrorFeatureNotSupported),
        SERVICE_DISCONNECTED(-1, R.string.billingErrorServiceDisconnected),
        OK(0, R.string.ok),
        USER_CANCELED(1, R.string.billingErrorCancelled),
        SERVICE_UNAVAILABLE(2, R.string.billingErrorServiceUnavailable),
        BILLING_UNAVAILABLE(3, R.string.billingErrorBillingUnavailable),
        ITEM_UNAVAILABLE(4, R.string.billingErrorItemUnavailable),
        DEVELOPER_ERROR(5, R.string.error),
        ERROR(6, R.string.error),
        ITEM_ALREADY_OWNED(7, R.string.billingErrorItemAlreadyOwned),
        ITEM_NOT_OWNED(8, R.string.billingErrorItemNotOwned);

        private final int responseCode;
        private final int messageRes;

        BillingResponse(int responseCode, int messageRes) {
            this.responseCode = responseCode;
            this.messageRes = messageRes;
        }

        /**
         * Scans the constants for the first equal code. Example: 7 matches ITEM_ALREADY_OWNED,
         * tracks "ITEM_ALREADY_OWNED" and toasts its message. A code with no constant, such as 12,
         * does nothing. A null context still records the event but shows no toast.
         */
        public static void showError(int responseCode, Context context) {
            for (BillingResponse response : BillingResponse.values()) {
                if (responseCode == response.responseCode) {
                    Analytics.trackEvent(AnalyticsCategory.PURCHASE_PRO, "Error", response.name());
                    if (context != null) {
                        Toast.makeText(context, response.messageRes, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
        }
    }
}
