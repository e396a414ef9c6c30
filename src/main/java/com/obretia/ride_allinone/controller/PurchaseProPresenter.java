/*
 * Drives the paywall screen. It binds purchase_pro_common, reads the paywall text and SKU list
 * from remote config, and creates a PurchaseBillingController that reports back through the
 * callback methods. Loaded SKU details fill the row bindings in the order the config lists the
 * SKUs. A successful purchase shows a thank-you toast unless suppressed, sets RESULT_OK, refreshes
 * the profile and finishes, while any other result just finishes. Users who already have pro see
 * the screen in donate mode with the purchase rows hidden.
 */
package com.obretia.ride_allinone.controller;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import com.android.billingclient.api.SkuDetails;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.PaywallInfo;
import com.obretia.ride_allinone.model.PaywallSku;

import app.databinding.PurchaseBinding;
import app.databinding.PurchaseProBindingBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.prefs.AppPrefs;

public class PurchaseProPresenter implements PurchaseBillingController.PurchaseBillingCallback {
    private final PurchaseBillingController billingController;
    private AppCompatActivity activity;
    private final PaywallInfo paywallInfo;
    private final PaywallSku paywallSku;
    private PurchaseProBindingBase binding;
    private boolean thankYouSuppressed;
    /**
     * Set once, from AppPrefs.hasPro, during construction.
     */
    private boolean donateMode;
    /**
     * Set only by onRestoreClicked, so the no-purchases toast appears only after the user asked to
     * restore.
     */
    private boolean restoreRequested;

    PurchaseProPresenter(final AppCompatActivity activity) {
        this.activity = activity;
        donateMode = AppPrefs.hasPro(this.activity);
        final ActionBar supportActionBar = this.activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        binding = DataBindingUtil.setContentView(this.activity, R.layout.purchase_pro_common);
        binding.setLifecycleOwner(this.activity);
        binding.setListener(this);
        binding.setIsPro(donateMode);
        binding.buyButton.setViewModel(this);
        binding.buyButton.setLifecycleOwner(this.activity);
        // The buy row stays hidden behind its progress bar until bindSkuRow fills it.
        binding.buyButton.root.setVisibility(View.GONE);
        binding.buyButton.progressBar.setVisibility(View.VISIBLE);
        paywallInfo = PaywallInfo.fromJsonString(RidersApplication.getInstance().getRemoteConfig().getString(getPaywallInfoKey()));
        binding.setPaywallInfo(paywallInfo);
        binding.executePendingBindings();
        // The controller is created before the config check below, so its billing connection
        // starts even when the screen then finishes.
        this.billingController = new PurchaseBillingController(this.activity, this);
        paywallSku = PaywallSku.fromJsonString(RidersApplication.getInstance().getRemoteConfig().getString(getPurchaseSkuId()));
        // Missing or unparsable config closes the screen. The Show event is logged only when both
        // values are present.
        if (paywallInfo == null || paywallSku == null) {
            if (this.activity != null) {
                this.activity.finish();
            }
            return;
        }
        Analytics.logEventWithProps("Paywall : Show", null);
    }

    private String getPaywallInfoKey() {
        // Any language other than ru gets the en paywall text.
        return RidersApplication.getLanguage().equalsIgnoreCase("ru") ? "android_paywall_info_ru" : "android_paywall_info_en";
    }

    // Cuts the part of the store title that starts with "("
    private String toDisplayTitle(final SkuDetails skuDetails) {
        // Example: a store title "Pro Monthly (App)" becomes "Pro Monthly ", keeping the trailing
        // space.
        final String d = skuDetails.getTitle();
        final int n = d.indexOf("(");
        if (n < 0) {
            return d;
        }
        return d.substring(0, n);
    }

    private void showSkuDetails(final Map<String, SkuDetails> map) {
        // The i-th SKU in the config is bound to the i-th binding here: buyButton, then
        // restoreButton, then closeButton. A SKU absent from the map leaves its row as it was.
        final List<PurchaseBinding> list = new ArrayList<>();
        list.add(this.binding.buyButton);
        list.add(this.binding.restoreButton);
        list.add(this.binding.closeButton);
        for (int i = 0; i < this.paywallSku.skus.size(); ++i) {
            final String s = this.paywallSku.skus.get(i);
            if (map.containsKey(s)) {
                this.bindSkuRow(map.get(s), list.get(i));
            }
        }
        this.binding.executePendingBindings();
    }

    private void bindSkuRow(final SkuDetails skuDetails, final PurchaseBinding purchaseBinding) {
        // Users who already have pro see no purchase rows
        if (this.donateMode) {
            purchaseBinding.getRoot().setVisibility(View.GONE);
            return;
        }
        final String title = this.toDisplayTitle(skuDetails);
        purchaseBinding.getRoot().setVisibility(View.VISIBLE);
        purchaseBinding.setViewModel(this);
        purchaseBinding.setSkuDetails(skuDetails);
        purchaseBinding.titleView.setText(title);
        purchaseBinding.progressBar.setVisibility(View.GONE);
        // append adds to the text already in priceView, so binding the same row twice repeats the
        // price.
        purchaseBinding.priceView.append(skuDetails.getPrice());
        if (!this.donateMode) {
            purchaseBinding.root.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRestoreEmpty(final int n) {
        if (!this.restoreRequested) {
            return;
        }
        // The controller only ever passes 0 here.
        if (this.activity != null && n == 0) {
            Toast.makeText(this.activity, this.activity.getString(R.string.purchaseRestoreNoPro), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSkuDetailsLoaded(final Map<String, SkuDetails> map) {
        // A null map finishes the screen. Otherwise the rows are filled via a post on the
        // binding's root view.
        if (map == null) {
            if (this.activity != null) {
                this.activity.finish();
            }
        } else {
            this.binding.getRoot().post(() -> showSkuDetails(map));
        }
    }

    @Override
    public void onPurchaseResult(final int n) {
        if (this.activity == null) {
            return;
        }
        if (n == 0) {
            Analytics.logEventWithProps("Paywall : Purchased", null);
            if (!this.thankYouSuppressed) {
                Toast.makeText(this.activity, R.string.thankYou, Toast.LENGTH_SHORT).show();
            }
            // -1 is Activity.RESULT_OK.
            this.activity.setResult(-1);
            this.billingController.refreshProfileAfterPurchase(this.activity);
        }
        // Every result closes the screen, whether it succeeded or not.
        this.activity.finish();
    }

    public ScreenName getPurchaseSource() {
        if (this.donateMode) {
            return ScreenName.PURCHASE_PRO_DONATE_MORE;
        }
        // binding is set in the constructor, so outside donate mode this returns
        // PURCHASE_PRO_COMMON.
        return (this.binding == null) ? ScreenName.PURCHASE_PRO_INDIVIDUAL : ScreenName.PURCHASE_PRO_COMMON;
    }

    public void onBuyClicked(final SkuDetails skuDetails) {
        Analytics.trackEvent(AnalyticsCategory.PURCHASE_PRO, "Click buy", "View : " + this.getPurchaseSource().label);
        Analytics.logEventWithProps("Paywall : Click", null);
        this.billingController.launchPurchase(skuDetails);
    }

    public void onCloseClicked() {
        Analytics.logEventWithProps("Paywall : Close", null);
        if (this.activity != null) {
            // Closing goes through onBackPressed, so the activity's own back handling applies.
            this.activity.onBackPressed();
        }
    }

    public void onRestoreClicked() {
        this.restoreRequested = true;
        this.billingController.restorePurchases();
    }

    void detach() {
        this.billingController.detach();
        // With activity null, onPurchaseResult and onRestoreEmpty do nothing.
        this.activity = null;
    }

    void suppressThankYou() {
        this.thankYouSuppressed = true;
    }

    void allowThankYou() {
        this.thankYouSuppressed = false;
        // Re-enabling the toast also re-queries purchases, but only when the billing manager's
        // code is exactly 0.
        this.billingController.restoreIfReady();
    }

    private String getPurchaseSkuId() {
        return "android_purchase_sku";
    }
}
