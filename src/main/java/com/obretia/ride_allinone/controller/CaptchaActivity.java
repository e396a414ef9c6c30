/*
 * Shows a captcha image and sends the typed answer, with the provider and token from the intent,
 * to the oauth/authenticate endpoint. captchaUrl and captchaSid are the shared state: they come
 * from the intent or saved state, are replaced when the server sends a new captcha, go out with
 * every submit and are saved on rotation. Replies arrive in showResult. A 200 carrying
 * ride_access_token returns the reply text to the caller with RESULT_OK. A 400 mentioning
 * captcha_needed loads a new image. Any other 400, or a 200 without the token, closes the screen
 * with a sign-in error toast.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;

import app.prefs.DebouncedClickListener;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;

import org.json.JSONException;
import org.json.JSONObject;

import com.obretia.ride_allinone.model.JsonObjectWrapper;

public class CaptchaActivity extends BaseActivity {

    private String captchaSid;
    private String captchaUrl;

    /**
     * Only requests tagged "SUBMITTING_CAPTCHA" pass this check, not the refresh request tagged
     * "REFRESHING_IMAGE".
     */
    @Override
    public boolean isAllowed(String key) {
        return "SUBMITTING_CAPTCHA".equals(key);
    }

    @Override
    public boolean isLoadingEnabled(String key) {
        // As with isAllowed, only the submit request matches here, while the refresh request
        // relies on this activity's own showLoading.
        return "SUBMITTING_CAPTCHA".equals(key);
    }

    /**
     * Adds no menu items to this screen.
     */
    @Override
    protected void populateOptionsMenu(Menu menu) {
    }

    private void showLoading() {
        // Hides the image and refresh button and disables submit, so no answer can be sent while
        // the image is missing or being replaced.
        findViewById(R.id.progressRl).setVisibility(View.VISIBLE);
        findViewById(R.id.captchaIv).setVisibility(View.GONE);
        findViewById(R.id.loadAnotherImage).setVisibility(View.GONE);
        findViewById(R.id.captchaSubmit).setEnabled(false);
    }

    private void hideLoading() {
        findViewById(R.id.progressRl).setVisibility(View.GONE);
        findViewById(R.id.captchaIv).setVisibility(View.VISIBLE);
        findViewById(R.id.loadAnotherImage).setVisibility(View.VISIBLE);
        findViewById(R.id.captchaSubmit).setEnabled(true);
    }

    /**
     * Every call shows the loading state, and a finished load, loaded or failed, hides it again. A
     * failed load shows a toast, and the refresh button can then request another captcha.
     */
    private void loadCaptcha() {

        showLoading();

		ImageView captchaImage = (ImageView) findViewById(R.id.captchaIv);

		// The load is bound to the application instance, so Glide ties it to the application's
		// lifecycle rather than to this activity's.
		Glide.with(RidersApplication.getInstance())
			.load(captchaUrl)
			.apply(RequestOptions.fitCenterTransform())
			.apply(RequestOptions.centerInsideTransform())
			.transition(DrawableTransitionOptions.withCrossFade())
			.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					hideLoading();
					// Returning false lets Glide go on to put the drawable into the target.
					return false;
				}

				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					Toast.makeText(CaptchaActivity.this, R.string.loadingErrorRetry, Toast.LENGTH_LONG).show();
					hideLoading();
					// Returning false leaves Glide's own failure handling on the target in place.
					return false;
				}
			})
			.into(captchaImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.captcha_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.loadAnotherImage).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                // The refresh posts only the provider and token, without captcha fields, to the
                // same endpoint. The new image then comes back through showResult as a 400 reply
                // naming captcha_needed.
                try {
                    showLoading();
                    JSONObject params = new JsonObjectWrapper();
                    params.put("provider", getIntent().getStringExtra("provider"));
                    params.put("token", getIntent().getStringExtra("token"));

                    getRequestHelper().requestPost("REFRESHING_IMAGE", ApiUrls.baseUriBuilder()
                            .appendPath("oauth")
                            .appendPath("authenticate").toString(), params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.captchaSubmit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                try {
                    JSONObject params = new JsonObjectWrapper();
                    params.put("provider", getIntent().getStringExtra("provider"));
                    params.put("token", getIntent().getStringExtra("token"));
                    // The sid ties the typed answer to the image the server issued.
                    params.put("captcha_sid", captchaSid);
                    params.put("captcha_key", ((EditText) findViewById(R.id.captchaEt)).getText().toString());

                    getRequestHelper().requestPost("SUBMITTING_CAPTCHA", ApiUrls.baseUriBuilder().appendPath("oauth")
                            .appendPath("authenticate").toString(), params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });


        // The loading state covers the screen before the URL is known, and loadCaptcha shows it
        // again.
        showLoading();

        // Saved state takes precedence over the intent, so a captcha replaced after a 400 survives
        // rotation instead of reverting to the first image.
        if (savedInstanceState != null) {
			captchaUrl = savedInstanceState.getString("captcha_img");
			captchaSid = savedInstanceState.getString("captcha_sid");
        } else {
			captchaUrl = getIntent().getStringExtra("captcha_img");
			captchaSid = getIntent().getStringExtra("captcha_sid");
        }
        loadCaptcha();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("captcha_sid", captchaSid);
        outState.putString("captcha_img", captchaUrl);
    }

    @Override
    public void showResult(final ResponseType type, final String qTag, final String response) {

        if (type == ResponseType.ERROR) {

            // On error the progress bar is hidden and the raw response is shown in the status text
            // before the base handling. The method then falls through, so a non-null error body is
            // still parsed below.
            findViewById(R.id.pb).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.captchaStatusText)).setText(response);
            super.showResult(type, qTag, response);

        } else if (type != ResponseType.STRING) {
            return;
        }

        if (response == null) {
            return;
        }

        JsonObjectWrapper json;

        try {

            // A reply that isn't JSON is ignored with no message.
            json = new JsonObjectWrapper(response);

        } catch (JSONException ex) {
            return;
        }

        try {
            // A reply without RESPONSE_STATUS throws here and is swallowed by the outer catch. The
            // same silence applies to statuses other than 200 and 400, which match no case.
            int responseStatus = json.getInt("RESPONSE_STATUS");
            String responseText = json.optNullableString("RESPONSE_TEXT");

            switch (responseStatus) {

                case 200:

                    try {

                        // RESPONSE_TEXT is itself JSON. A non-null ride_access_token hands the raw
                        // text back to the caller under "RESPONSE". If the text can't be parsed,
                        // only a toast is shown and the screen stays open.
                        JSONObject subJson = new JsonObjectWrapper(responseText);
                        if (!subJson.isNull("ride_access_token")) {
                            setResult(RESULT_OK, new Intent().putExtra("RESPONSE", responseText));
                            finish();
                            return;
                        }

                        Toast.makeText(this, R.string.sign_in_error, Toast.LENGTH_LONG).show();
                        finish();
                        return;

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, getString(R.string.toast_json_error, ex.toString()), Toast.LENGTH_LONG).show();

                    }
                    return;

                case 400: {

					// The captcha case is detected by substring. Text that contains captcha_needed
					// and carries captcha_img and captcha_sid replaces both fields and reloads the
					// image in place.
					if (responseText != null && responseText.contains("captcha_needed")) {

						try {
							JsonObjectWrapper subJson = new JsonObjectWrapper(responseText);

							captchaUrl = subJson.optNullableString("captcha_img");
							captchaSid = subJson.optNullableString("captcha_sid");

							loadCaptcha();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// Any other 400 counts as a failed sign-in and closes the screen.
						Toast.makeText(this, R.string.sign_in_error, Toast.LENGTH_LONG).show();
						finish();
					}
					return;
                }
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

	@Override
	protected ScreenName getScreenName() {
		return ScreenName.VK_CAPTCHA;
	}
}
