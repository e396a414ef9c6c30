/*
 * Email sign-in screen: it checks the two fields, posts them as JSON, and then handles the
 * server's answer in two rounds. The first answer, tagged "EmailAuth", carries the token. On
 * success its text is kept in authResponse and a TrickProgressTask is handed to the request helper
 * under the tag "UpdateProgress". The second answer then saves that kept text as profile and
 * token, and leaves with RESULT_OK. authResponse is written to the saved state, so the second
 * round still finds it if the screen is re-created in between.
 */
package com.obretia.ride_allinone.controller;

import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import app.analytics.ScreenName;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import requests.ApiUrls;
import requests.ResponseType;
import sync.TrickProgressTask;

/**
 * Signs in with email and password (POST oauth/email_sign_in). The answer is handled as
 * WSCAuthChoiceActivity handles oauth/authenticate: progress, token and profile are stored, then
 * the main flow starts and the result is RESULT_OK.
 */
public class SignInEmailActivity extends BaseActivity {
    /**
     * Raw RESPONSE_TEXT of a successful sign-in, held from the token answer until the
     * "UpdateProgress" answer arrives; null before that.
     */
    private String authResponse;

    /**
     * Subclasses override this, with getEndpoint and buildBody, to reuse the whole submit and
     * answer flow for another form.
     */
    protected int getLayout() {
        return R.layout.sign_in_email_activity;
    }

    /**
     * Last path segment of the URL that submit builds under "oauth".
     */
    protected String getEndpoint() {
        return "email_sign_in";
    }

    /**
     * The request body, or null (after a toast) when a field is empty or the email malformed.
     */
    protected JSONObject buildBody() throws JSONException {
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();
        // The empty check comes first, so an empty email gets the empty-field toast rather than
        // the format toast.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.emptyValueIsNotAllowed, Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.invalidEmailFormat, Toast.LENGTH_SHORT).show();
            return null;
        }
        return new JsonObjectWrapper().put("email", email).put("password", password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        if (savedInstanceState != null) {
            authResponse = savedInstanceState.getString("RESPONSE");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void populateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.wscMenuDone) {
            submit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is sent when buildBody returns null, because it has already shown its toast; the
     * answer comes back through showResult tagged "EmailAuth".
     */
    void submit() {
        try {
            JSONObject body = buildBody();
            if (body != null) {
                getRequestHelper().requestPost("EmailAuth", ApiUrls.baseUriBuilder().appendPath("oauth")
                        .appendPath(getEndpoint()).toString(), body.toString());
            }
        } catch (JSONException e) {
            Toast.makeText(this, getString(R.string.toast_json_error, e.toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending token answer across re-creation; onCreate reads it back under the same
        // key.
        outState.putString("RESPONSE", authResponse);
    }

    @Override
    protected ScreenName getScreenName() {
        return ScreenName.SIGN_IN;
    }

    @Override
    public void showResult(ResponseType type, String tag, String response) {
        // Errors go to the base handler; answers that are not plain strings, or null answers, are
        // ignored.
        if (type == ResponseType.ERROR) {
            super.showResult(type, tag, response);
            return;
        }
        if (type != ResponseType.STRING || response == null) return;
        try {
            // Second round: this answer's own content is not used, only the text kept in
            // authResponse from the first round.
            if ("UpdateProgress".equals(tag)) {
                AppPrefs.saveUserProfile(authResponse, this);
                JsonObjectWrapper json = new JsonObjectWrapper(authResponse);
                ProfileUpdateService.saveProfileJson(json.getJSONObject("profile").toString(), this);
                setResult(RESULT_OK);
                // optBoolean gives false when is_new_account is missing, so such an answer counts
                // as an existing account.
                WSCAuthChoiceActivity.returnToSplash(this, json.optBoolean("is_new_account"), "email");
                return;
            }
            JsonObjectWrapper responseJson = new JsonObjectWrapper(response);
            String text = responseJson.optNullableString("RESPONSE_TEXT");
            // RESPONSE_TEXT is itself a JSON string and is parsed a second time; if it is missing,
            // answer stays null and the failure branch is taken.
            JsonObjectWrapper answer = text == null ? null : new JsonObjectWrapper(text);
            // Success needs all three: status 200, a parsed answer, and a ride_access_token that
            // is present and not JSON null.
            if (responseJson.optInt("RESPONSE_STATUS") == 200 && answer != null && !answer.isNull("ride_access_token")) {
                // As after oauth/authenticate: the tricks progress is stored first, then the
                // token and profile when "UpdateProgress" answers.
                authResponse = text;
                getRequestHelper().cancelTask(new TrickProgressTask(new JsonObjectWrapper().put("RESPONSE", text).toString(),
                        getRequestHelper().newHandler("UpdateProgress")));
            } else {
                // The server's own message first (as ResetPasswordActivity shows field errors).
                String message = getString(R.string.sign_in_error);
                // The first key that holds an array wins, in this order. For example,
                // {"email":["Enter a valid email."],"password":[...]} shows only the email
                // messages, joined. With no such key the generic sign_in_error stays.
                for (String key : new String[]{"non_field_errors", "email", "password", "first_name", "last_name"}) {
                    if (answer != null && answer.optJSONArray(key) != null) {
                        message = AppUtils.joinJsonArray(answer.getJSONArray(key));
                        break;
                    }
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Reached when RESPONSE_TEXT or authResponse is not valid JSON, or when the kept
            // answer has no "profile" object.
            Toast.makeText(this, R.string.sign_in_error, Toast.LENGTH_LONG).show();
        }
    }
}
