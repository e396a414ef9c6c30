/*
 * Hosts the PRO purchase screen and hands its work to a PurchaseProPresenter created in onCreate
 * and detached in onDestroy. The thank-you is suppressed while paused and allowed again on resume,
 * and the screen name for analytics comes from the presenter.
 */
package com.obretia.ride_allinone.controller;

import android.os.Bundle;

import app.prefs.FcmRegistrationState;


import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

public class PurchaseProActivity extends BaseActivity {
	private PurchaseProPresenter purchaseHelper;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The close event is logged with the presenter's purchase source as the view label.
		Analytics.trackEvent(AnalyticsCategory.PURCHASE_PRO, "Purchase PRO : Close",
				"View : " + getScreenName().label);
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		FcmRegistrationState.getInstance().ensureRegistered();
		purchaseHelper = new PurchaseProPresenter(this);
	}

	@Override
	public void onDestroy() {
		purchaseHelper.detach();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		purchaseHelper.suppressThankYou();
	}

	@Override
	protected void onResume() {
		super.onResume();
		purchaseHelper.allowThankYou();
	}

	@Override
	protected ScreenName getScreenName() {
		return purchaseHelper.getPurchaseSource();
	}
}
