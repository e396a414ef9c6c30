/*
 * Sign-up screen reusing the whole sign-in flow, including the two-round answer handling. It
 * changes only the layout and endpoint, and adds a name field. That field is split into first and
 * last name, which are added to the email/password body.
 */
package com.obretia.ride_allinone.controller;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

import com.obretia.ride_allinone.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account with email, password and name (POST oauth/email_sign_up); the answer is
 * handled as in SignInEmailActivity.
 */
public class SignUpEmailActivity extends SignInEmailActivity {

    @Override
    protected int getLayout() {
        return R.layout.sign_up_email_activity;
    }

    @Override
    protected String getEndpoint() {
        return "email_sign_up";
    }

    @Override
    protected JSONObject buildBody() throws JSONException {
        // The name is checked before super.buildBody, so an empty name shows its toast before any
        // email or password check runs.
        String name = ((EditText) findViewById(R.id.signUpName)).getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.emptyValueIsNotAllowed, Toast.LENGTH_SHORT).show();
            return null;
        }
        JSONObject body = super.buildBody();
        if (body == null) return null;
        FullName fullName = FullName.parse(name, this);
        // The server's field errors for first_name and last_name are among the keys
        // SignInEmailActivity shows.
        return body.put("first_name", fullName.firstName).put("last_name", fullName.lastName);
    }

    /**
     * A name typed in one field: the first word is the first name, the rest the last name.
     */
    public static class FullName {
        public final String firstName;
        public final String lastName;

        FullName(String firstName, String lastName) {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        /**
         * Runs of whitespace collapse to one space before the split. "  Ana  Maria Lopez " becomes
         * "Ana Maria Lopez", giving first name "Ana" and last name "Maria Lopez". A single word
         * gives an empty last name, and null gives two empty strings.
         */
        public static FullName parse(String text, Context context) {
            String name = text == null ? "" : text.trim().replaceAll("\\s+", " ");
            int space = name.indexOf(' ');
            return space < 0 ? new FullName(name, "") : new FullName(name.substring(0, space), name.substring(space + 1));
        }
    }
}
