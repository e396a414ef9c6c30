/*
 * Splash screen that routes the user once a result arrives, the screen is touched or the Play
 * services dialog closes. proceed is the single exit. When canProceed holds and the screen is not
 * finishing, it sends users without a language preference to LanguageActivity and users without an
 * access token to the auth choice screen. Everyone else goes into launchMainFlow. canProceed and
 * statsSent are kept in the saved state. For ACTION_SEND launches, the extras and data are
 * forwarded to the next screen.
 */
package com.obretia.ride_allinone.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;
import com.obretia.ride_allinone.controller.service.TrickGetPendingListService;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import requests.ResponseType;
import app.analytics.Analytics;
import app.prefs.AppPrefs;
import app.task.TimeoutRequest;

public class WSCSplashScreen extends BaseActivity {
    /**
     * False only while a Play services resolution dialog is open, so proceed does nothing
     * meanwhile.
     */
    private boolean canProceed;
    /**
     * Set after the analytics user setup, so recreation does not repeat it.
     */
    private boolean statsSent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        if (savedInstanceState == null) {
            canProceed = true;
        } else {
            statsSent = savedInstanceState.getBoolean("STATS_ARE_SENT");
            canProceed = savedInstanceState.getBoolean("CAN_PROCEED");
        }

        boolean loggedIn = AppPrefs.getAccessToken(this) != null;

        if (!statsSent) {
            // The analytics user id label depends only on whether an access token is stored.
            Analytics.setUserId(loggedIn ? "Mail flow" : "Login flow");
            Analytics.setUserProperties(this);
            statsSent = true;
        }

        if (loggedIn) {
            // The random welcome style is applied only for logged-in users.
            applyRandomStyle((ImageView) findViewById(R.id.welcomeImageSplash), findViewById(R.id.mainSplash));
        }

        JSONObject endObj = new JsonObjectWrapper();

        try {
            // A JSONException here only prints, and the request is still built from the JSON
            // string.
            endObj.put("TIMEOUT", 2000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final TimeoutRequest timeoutRequest = new TimeoutRequest(endObj.toString(), getRequestHelper().newHandler("wait"));
        getRequestHelper().cancelTask(timeoutRequest);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check runs on every resume, so the dialog can be shown again after the user returns.
        checkPlayServices();
    }

    private boolean checkPlayServices() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        boolean success = false;

        // Debug builds skip the availability check.
        if (result == ConnectionResult.SUCCESS || RidersApplication.getInstance().isDebug()) {
            success = true;
        } else {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                // Holds navigation until the user closes the resolution dialog; cancel and dismiss
                // both release it, and proceed goes on only once, before the screen finishes.
                canProceed = false;
                // 9000 is the request code passed to the error dialog.
                Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result, 9000);
                errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        canProceed = true;
                        proceed();
                    }
                });
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        canProceed = true;
                        proceed();
                    }
                });
                errorDialog.show();
            } else {
                // For errors the user cannot resolve, no dialog is shown and navigation is
                // allowed.
                canProceed = true;
            }
        }

        return success;
    }

    private void applyRandomStyle(ImageView welcomeImage, View mainView) {
        // Subtracting 0.01 keeps the value below 0.99, so the index stays below the style count.
        // Values in (-0.01, 0) truncate to 0. Example with four styles: each part is 0.25, and 0.6
        // gives index 2.
        double random = Math.random() - 0.01D;

        double partDuration = 1D / WSCAuthChoiceActivity.WelcomeStyle.values().length;
        final int index = (int) (random / partDuration);
        WSCAuthChoiceActivity.WelcomeStyle appliedStyle = WSCAuthChoiceActivity.WelcomeStyle.values()[index];
        welcomeImage.setImageResource(appliedStyle.drawableRes);
        mainView.setBackgroundResource(appliedStyle.colorRes);
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, appliedStyle.animatorRes);
        welcomeImage.startAnimation(myFadeInAnimation);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("CAN_PROCEED", canProceed);
        outState.putBoolean("STATS_ARE_SENT", statsSent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press cancels pending requests through the request helper and navigates at once. The
        // event is still passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getRequestHelper().cancel();
            proceed();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void populateOptionsMenu(Menu menu) {
    }

    @Override
    public void showResult(ResponseType mode, String string, String serviceId) {
        // Cancelled results do not navigate. Any other result type does.
        if (mode == ResponseType.CANCEL) {
            return;
        }

        proceed();
    }

    private void proceed() {
        // isFinishing stops a second navigation, such as the dialog's cancel followed by its
        // dismiss, or a touch after the result arrived.
        if (canProceed && !isFinishing()) {
            // The default "none" marks that no language has been chosen yet.
            final String languageName = PreferenceManager.getDefaultSharedPreferences(this).getString("appLanguage", "none");

            if (languageName.equals("none")) {
                startActivity(createForwardIntent(this, LanguageActivity.class));
            } else if (AppPrefs.getAccessToken(this) == null) {
                startActivity(createForwardIntent(this, WSCAuthChoiceActivity.class));
            } else {
                launchMainFlow(this);
            }

            finish();
        }
    }

    /**
     * Updates the rating and session counters and starts the pending-list service. A share intent
     * then opens AddMediaActivity with the shared extras copied. Any other intent opens
     * ExploreActivity with none.
     */
    public static void launchMainFlow(Activity activity) {
        AppPrefs.incrementRatingEntries(activity);
        AppPrefs.incrementSessionsTotal(activity);

        Intent mainActivityIntent;

        activity.startService(new Intent(activity, TrickGetPendingListService.class));

        if (Intent.ACTION_SEND.equals(activity.getIntent().getAction())) {
            mainActivityIntent = WSCSplashScreen.createForwardIntent(activity, AddMediaActivity.class);
        } else {
            mainActivityIntent = new Intent(activity, ExploreActivity.class);
        }

        activity.startActivity(mainActivityIntent);
    }

    /**
     * Extras and data are copied only for ACTION_SEND launches. Other launches get a bare intent
     * for the next class.
     */
    public static Intent createForwardIntent(final Activity activity, Class<? extends Activity> nextActivityClass) {
        boolean isShare = Intent.ACTION_SEND.equals(activity.getIntent().getAction());

        Intent nextActvityIntent = new Intent(activity, nextActivityClass);

        if (isShare) {
            copyIntentExtras(nextActvityIntent, activity.getIntent());
        }

        return nextActvityIntent;
    }

    /**
     * Extras and data are each copied only when present on the source intent.
     */
    public static void copyIntentExtras(final Intent toIntent, final Intent fromIntent) {
        if (fromIntent.getExtras() != null) {
            toIntent.putExtras(fromIntent.getExtras());
        }

        if (fromIntent.getData() != null) {
            toIntent.setData(fromIntent.getData());
        }
    }

    @Override
    public boolean isAllowed(String uri) {
        return false;
    }
}
