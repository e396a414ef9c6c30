/*
 * Takes an email address and posts it to the "get-password" endpoint when the menu's done item is
 * tapped. The done item is enabled only while the field is non-empty; populateOptionsMenu sets
 * this when the menu is built, and emailWatcher keeps it in step afterwards. showResult handles
 * the reply: status 200 logs an analytics event and confirms by toast, and any other status shows
 * the errors found in RESPONSE_TEXT.
 */
package com.obretia.ride_allinone.controller;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;


import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
	private EditText emailField;
	/**
	 * Null until populateOptionsMenu runs, which is why the watcher checks it.
	 */
	private MenuItem doneItem;

	private TextWatcher emailWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Text can change before the menu exists; populateOptionsMenu then sets the first
			// state itself.
			if (doneItem != null) {
				doneItem.setEnabled(emailField.getText().length() > 0);
			}
		}
	};

	@Override
	protected void populateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done, menu);
		doneItem = menu.findItem(R.id.wscMenuDone);
		doneItem.setEnabled(emailField.getText().length() > 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_activity);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setElevation(0);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.reset_password);
		emailField = (EditText) findViewById(R.id.email);
		emailField.addTextChangedListener(emailWatcher);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.wscMenuDone) {
			String email = emailField.getText().toString();
			JSONObject post = new JsonObjectWrapper();
			try {
				post.put("email", email);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.toast_json_error, e.toString()), Toast.LENGTH_LONG).show();
			}
			// Sent under request id "ResetPassword"; showResult does not check the request id.
			getRequestHelper().requestPost("ResetPassword", ApiUrls.baseUriBuilder().appendPath("get-password").toString(), post.toString());
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void showResult(final ResponseType type, final String requestId, final String responseText) {
		// ERROR is passed to super and then still goes on to parsing; other non-STRING types are
		// ignored.
		if (type == ResponseType.ERROR) {
			super.showResult(type, requestId, responseText);
		} else if (type != ResponseType.STRING) {
			return;
		}
		if (responseText == null) {
			return;
		}
		final JsonObjectWrapper responseJson;
		try {
			responseJson = new JsonObjectWrapper(responseText);
		} catch (JSONException e) {
			return;
		}
		try {
			final int status = responseJson.getInt("RESPONSE_STATUS");
			final String responseTextField = responseJson.optNullableString("RESPONSE_TEXT");
			// On success the user id goes into the analytics event.
			if (status == 200) {
				Analytics.trackEvent(AnalyticsCategory.SETTINGS, "Password", AppPrefs.getUidString(this));
				Toast.makeText(this, R.string.email_sent, Toast.LENGTH_LONG).show();
			} else {
				try {
					// On failure RESPONSE_TEXT is read as an object of field errors.
					final JsonObjectWrapper errorsJson = new JsonObjectWrapper(responseTextField);
					// Checked in order: the "email" error list, joined by AppUtils, then "reason",
					// then a generic recovery error.
					if (!errorsJson.isNull("email")) {
						Toast.makeText(this, AppUtils.joinJsonArray(errorsJson.getJSONArray("email")), Toast.LENGTH_LONG).show();
					} else if (!errorsJson.isNull("reason")) {
						Toast.makeText(this, errorsJson.optNullableString("reason"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.recovery_error, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.toast_json_error, e.toString()), Toast.LENGTH_LONG).show();
				}
			}
		} catch (JSONException e) {
			// A missing or non-integer RESPONSE_STATUS is printed and otherwise ignored.
			e.printStackTrace();
			return;
		}
	}

	@Override
	protected ScreenName getScreenName() {
		return ScreenName.RESET_PASSWORD;
	}

	@Override
	public boolean isAllowed(String requestId) {
		return false;
	}
}
