/*
 * Presents the sign-in and sign-up choice screen as a two-page ViewPager over an animated welcome
 * background, and runs the social sign-in exchange with the server. Button handlers in the pager
 * adapter log analytics and start the email, Facebook, VK or tour screens, and child results
 * return through onActivityResult keyed by AuthRequestCode ordinals. A VK code goes to
 * requestAccessToken, which posts a "GetToken" request. showResult then opens CaptchaActivity on a
 * 400 "captcha_needed" reply, or passes a 200 reply carrying "ride_access_token" through
 * sendProgressUpdate. The later "UpdateProgress" reply saves the profile from captchaResponse and
 * calls returnToSplash, and token, provider and captchaResponse carry this exchange across calls
 * and the saved instance state.
 */
package com.obretia.ride_allinone;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.controller.BaseActivity;

import requests.ApiUrls;
import requests.ResponseType;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import dialogs.FacebookLoginFragment;

import com.obretia.ride_allinone.controller.CaptchaActivity;
import com.obretia.ride_allinone.controller.SignInEmailActivity;
import com.obretia.ride_allinone.controller.SignUpEmailActivity;
import com.obretia.ride_allinone.controller.TourActivity;
import com.obretia.ride_allinone.controller.VkLoginActivity;
import com.obretia.ride_allinone.controller.WSCSplashScreen;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.view.UrlSpanNoUnderline;

import org.json.JSONException;
import org.json.JSONObject;

import sync.TrickProgressTask;

public class WSCAuthChoiceActivity extends BaseActivity {
    /**
     * Pages used in splash mode: page 0 is the get-started layout and page 1 the sign-in layout;
     * getCount assumes exactly two entries.
     */
    private final int[] loginLayouts = {
            R.layout.get_started,
            R.layout.sign_in
    };
    /**
     * Pages used when the launching intent sets "SIGN_UP" to true; page 1 is the same sign-in
     * layout as in splash mode.
     */
    private final int[] signUpLayouts = {
            R.layout.sign_up,
            R.layout.sign_in
    };

    /**
     * Request codes passed to startActivityForResult are the ordinals of these constants
     * (REQUEST_VK_LOGIN 0, LOGIN 1, REGISTER 2, CAPTCHA 3), and onActivityResult compares against
     * the same ordinals, so reordering the constants changes every code at once.
     */
    private enum AuthRequestCode{
        REQUEST_VK_LOGIN,
        LOGIN,
        REGISTER,
        CAPTCHA
    }

    /**
     * Raw JSON from the last successful authenticate reply or captcha result; the "UpdateProgress"
     * branch of showResult parses this field rather than its own response argument, so it must be
     * set before that reply arrives.
     */
    private String captchaResponse;
    /**
     * Non-null while a GetToken request is pending or has succeeded; requestAccessToken ignores
     * calls while it is set, and the error paths reset it to null.
     */
    private String token;
    /**
     * Provider name of the pending request, forwarded to CaptchaActivity and to returnToSplash.
     */
    private String provider;
    /**
     * True unless the launching intent sets "SIGN_UP"; selects the page layouts, the analytics
     * labels and which welcome animation runs.
     */
    private boolean splashMode;
    /**
     * Starting at 4 makes the first pre-increment in animateWelcome wrap to 0, so the first style
     * shown is ORANGE.
     */
    private int animationIndex = 4;//0..4
    
    /**
     * Each style pairs a welcome image, a background color and an animation resource;
     * animateWelcome picks one by its position in values(), so the five constants map to indices 0
     * to 4.
     */
    public enum WelcomeStyle{
        ORANGE(R.drawable.welcome_orange, R.color.wsc_orange, R.animator.welcome_red),
        BLUE(R.drawable.welcome_blue, R.color.wsc_blue, R.animator.welcome_blue),
        YELLOW(R.drawable.welcome_yellow, R.color.wsc_yellow_welcome, R.animator.welcome_yellow),
        GREEN(R.drawable.welcome_green, R.color.wsc_green, R.animator.welcome_green),
        LIGHT_BLUE(R.drawable.welcome_light_blue, R.color.wsc_light_blue, R.animator.welcome_lightblue);
        
        public final int drawableRes;
        public final int colorRes;
        public final int animatorRes;
        
        WelcomeStyle(int d, int c, int a){ drawableRes = d; colorRes = c; animatorRes = a;}
    }

    /**
     * Builds each page from its layout resource when the pager asks for it and wires whichever
     * buttons that layout contains; the null checks skip buttons a page lacks.
     */
    private class AuthPagerAdapter extends PagerAdapter {
        private final int[] layouts;

        public AuthPagerAdapter(final int[] layouts) {
            this.layouts = layouts;
        }

        /**
         * Adds a "Page" parameter of "full" when the clicked view is tagged "signup" and "compact"
         * otherwise, but only outside splash mode, so splash events carry no page parameter.
         */
        private void trackPageClick(JsonObjectWrapper p, View view){
            String s = "signup".equals(view.getTag()) ? "full" : "compact";
            if(!splashMode) Analytics.putParam("Page", s, p);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View layout = LayoutInflater.from(WSCAuthChoiceActivity.this)
                    .inflate(layouts[position], container, false);
            // Captured by each button handler below, so login events are labelled by whether the
            // screen opened in splash mode.
            final String label = splashMode ? "Splash : Login" : "Login : Login";

            // Switches to the other page and records whether a paywall should follow sign-up. From
            // page 0, (0+1)%2 is 1, so the flag is set false and page 1 is shown. From page 1,
            // (1+1)%2 is 0, so the flag is set true and page 0 is shown.
            layout.findViewById(R.id.alreadyAMember).setOnClickListener(new DebouncedClickListener(500) {
                @Override
                public void onClicked(View v) {
                    if ((position+1)%2 == 0) {
                        AppPrefs.setPaywallAfterSignup(v.getContext(), true);
                    } else {
                        AppPrefs.setPaywallAfterSignup(v.getContext(), false);
                    }
                    ((ViewPager)container).setCurrentItem((position+1)%2);
                }
            });

            View emailButton = layout.findViewById(R.id.emailButton);
            if (emailButton != null) {
                emailButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        JsonObjectWrapper p = new JsonObjectWrapper();
                        trackPageClick(p, v);
                        Analytics.logEventWithProps("Login : via Mail", null);
                        Analytics.putParam("Type", "email", p);
                        Analytics.logEventWithProps(label, p);

                        // The result arrives in onActivityResult under LOGIN, which finishes this
                        // activity only when an access token has been stored.
                        startActivityForResult(WSCSplashScreen.createForwardIntent(WSCAuthChoiceActivity.this, SignInEmailActivity.class),
                                AuthRequestCode.LOGIN.ordinal());
                    }
                });
            }

            View fbButton = layout.findViewById(R.id.fbButton);
            if (fbButton != null) {
                fbButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        JsonObjectWrapper p = new JsonObjectWrapper();
                        trackPageClick(p, v);
                        Analytics.logEventWithProps("Login : via FB", null);
                        Analytics.putParam("Type", "facebook", p);
                        Analytics.logEventWithProps(label, p);
                        // Facebook sign-in is handed to a fragment, not started for a result, so
                        // its outcome does not pass through onActivityResult here.
                        FacebookLoginFragment.show(WSCAuthChoiceActivity.this, true);
                    }
                });
            }

            View vkButton = layout.findViewById(R.id.vkButton);
            if (vkButton != null) {
                vkButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        JsonObjectWrapper p = new JsonObjectWrapper();
                        trackPageClick(p, v);
                        Analytics.logEventWithProps("Login : via VK", null);
                        Analytics.putParam("Type", "vk", p);
                        Analytics.logEventWithProps(label, p);
                        Intent intent = new Intent();
                        intent.setClass(WSCAuthChoiceActivity.this, VkLoginActivity.class);
                        // The VK screen returns its code in the "token" extra, which
                        // onActivityResult passes to loginWithVk.
                        startActivityForResult(intent, AuthRequestCode.REQUEST_VK_LOGIN.ordinal());
                    }
                });
            }
            
            View gs = findViewById(R.id.getStarted);
            if(gs != null) gs.setOnClickListener(new DebouncedClickListener(){
                @Override
                public void onClicked(View v) {
                    Analytics.trackEvent(AnalyticsCategory.SPLASH, "Start tour", "");
                    Analytics.logEventWithProps("Tour : Start", null);
                    startActivity(new Intent(WSCAuthChoiceActivity.this, TourActivity.class));
                    // Finishing here removes this screen from the back stack once the tour starts.
                    WSCAuthChoiceActivity.this.finish();
                }
            });

            View regEmail = findViewById(R.id.signUpEmailButton);
            if(regEmail != null) {
                regEmail.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        JsonObjectWrapper p = new JsonObjectWrapper();
                        trackPageClick(p, v);
                        Analytics.logEventWithProps("Register : via Mail", null);
                        Analytics.putParam("Type", "email", p);
                        Analytics.logEventWithProps(label, p);
                        // The result arrives under REGISTER and is handled the same way as LOGIN.
                        startActivityForResult(WSCSplashScreen.createForwardIntent(WSCAuthChoiceActivity.this, SignUpEmailActivity.class),
                                AuthRequestCode.REGISTER.ordinal());
                    }
                });
                TextView tv = (TextView)findViewById(R.id.pretourTv);
                // LinkMovementMethod makes the link spans in this text respond to taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                UrlSpanNoUnderline.applyTypeface(tv, null);
            }

            // The page is added to the container and returned as its key, because isViewFromObject
            // matches pages by equality with that object.
            container.addView(layout, 0);
            return layout;
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            // Fixed at two to match both layout arrays; extra entries in an array would never be
            // shown.
            return 2;
        }
    }

    /**
     * Works with any Activity: it updates analytics unless the disabled-feature flag is set, then
     * launches the main flow and finishes ctx.
     */
    public static void returnToSplash(Activity ctx, boolean isNewUser, String provider){
        if(!AppPrefs.isDisabledFeature()) {
            Analytics.updateUserProperties(ctx, true, isNewUser);
            Analytics.logEventWithProps("Mail flow", null);
        }
        WSCSplashScreen.launchMainFlow(ctx);
        ctx.finish();
    }

    /**
     * Treats any active network as available without checking that it is connected; onCreate uses
     * the result only to decide whether to show a toast.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    
    private void applyAnimatedBackground(ValueAnimator animator) {
        // ArgbEvaluator yields packed ARGB ints, so the animated value can be cast to Integer and
        // used directly as a color.
        findViewById(R.id.welcomeSv).setBackgroundColor((Integer)animator.getAnimatedValue());
    }

    /**
     * Passing false clears the token without a toast, for callers that have already shown their
     * own message.
     */
    private void showSignInError(boolean show) {
        token = null; // a failed try can be repeated
        if (show) {
            Toast.makeText(this, R.string.sign_in_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the reply JSON in captchaResponse, then gives the request helper a task whose JSON
     * carries it under "RESPONSE" and whose handler is tagged "UpdateProgress". If the JSON put
     * fails, the stack trace is printed and no task is handed over, although captchaResponse is
     * already set.
     */
    private void sendProgressUpdate(String resp){
        captchaResponse = resp;
        try {
            getRequestHelper().cancelTask(new TrickProgressTask(new JsonObjectWrapper().
                    put("RESPONSE", resp).toString(), getRequestHelper().newHandler("UpdateProgress")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void animateWelcome() {
        // Splash mode cycles through the five WelcomeStyles, one animation at a time; otherwise a
        // single color animator repeats without end.
        if(splashMode) {
            // From 4 the increment gives 5, which wraps to 0; from 0 to 3 it simply advances, so
            // the order is ORANGE, BLUE, YELLOW, GREEN, LIGHT_BLUE, then ORANGE again.
            if (++animationIndex > 4) animationIndex = 0;
            WelcomeStyle welcomeStyle = WelcomeStyle.values()[animationIndex];

            final ImageView welcomeImage = (ImageView)findViewById(R.id.welcomeImage);
            final int height = AppUtils.getScreenSize(this).height;
            
            findViewById(R.id.welcomeSv).setBackgroundResource(welcomeStyle.colorRes);
            welcomeImage.setImageResource(welcomeStyle.drawableRes);
            
            ViewGroup.LayoutParams lp = welcomeImage.getLayoutParams();
            // The image takes about two thirds of the screen height: for a 1920-pixel screen,
            // 1920/3.1 is about 619.35, and 1920 minus that is 1300.65, truncated to 1300.
            lp.height = (int)(height-height/3.1);
            
            Animation a = AnimationUtils.loadAnimation(WSCAuthChoiceActivity.this, welcomeStyle.animatorRes);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    welcomeImage.setVisibility(View.VISIBLE);
                }
    
                @Override
                public void onAnimationRepeat(Animation animation) {}
    
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the image and dropping its bitmap clears the finished frame before
                    // the recursive call picks the next style and starts a new animation; the loop
                    // has no end condition of its own.
                    welcomeImage.setVisibility(View.INVISIBLE);
                    welcomeImage.setImageBitmap(null);
                    animateWelcome();
                } 
            });
            welcomeImage.startAnimation(a);
        } else {
            findViewById(R.id.splash_image).setVisibility(View.GONE);
            findViewById(R.id.welcomeSv).setBackgroundColor(getResources().getColor(R.color.wsc_blue));
            // Runs through four colors and back to blue, so each repeat starts on the color the
            // last pass ended on and shows no jump.
            ValueAnimator at = ValueAnimator.ofObject(new ArgbEvaluator(), 
                    getResources().getColor(R.color.wsc_blue),
                    getResources().getColor(R.color.wsc_green),
                    getResources().getColor(R.color.wsc_yellow),
                    getResources().getColor(R.color.wsc_orange),
                    getResources().getColor(R.color.wsc_blue));
            at.setRepeatCount(ValueAnimator.INFINITE);
            at.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    applyAnimatedBackground(animation);
                }
            });
            // One full pass through the five color stops takes 20 seconds, about 5 seconds per
            // transition.
            at.setDuration(20000);
            at.start();
        }
    };

    private void loginWithVk(String code) {
        Analytics.trackEvent(AnalyticsCategory.SPLASH, "VK login", "");
        // VK supplies an authorization code rather than an access token, and requestAccessToken
        // sends it under the "code" key for this provider.
        requestAccessToken(code, "vk");
    }

    public void requestAccessToken(String token, String providerName) {
        // Only the first call goes through. Once token is set, later calls do nothing until a failed
        // sign-in clears it, and because token is saved and restored with the instance state, a
        // re-created activity will not post GetToken a second time.
        if (this.token == null) {
            this.token = token;
            provider = providerName;
            JSONObject requestJson = new JsonObjectWrapper();
            try {
                requestJson.put("provider", providerName);
                // Only "vk" uses the key "code"; every other provider name sends its value under
                // "token".
                requestJson.put("vk".equals(this.provider) ? "code" : "token", token);
            } catch (JSONException e) {
                // The request is still posted after this toast, with whatever fields were put
                // before the failure.
                Toast.makeText(this, getString(R.string.toast_json_error, e.toString()),
                        Toast.LENGTH_LONG).show();
            }
            // The reply comes back to showResult with the tag "GetToken".
            getRequestHelper().requestPost("GetToken", ApiUrls.baseUriBuilder().
                    appendPath("oauth").
                    appendPath("authenticate").toString(), requestJson.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For LOGIN and REGISTER, an OK result finishes this screen only if the child stored an
        // access token; any other result falls through to the base class.
        if(requestCode == AuthRequestCode.LOGIN.ordinal()){
            if(resultCode == RESULT_OK){
                if(AppPrefs.getAccessToken(WSCAuthChoiceActivity.this) != null) finish();
                return;
            }
        } else if(requestCode == AuthRequestCode.REGISTER.ordinal()) {
            if (resultCode == RESULT_OK) {
                if(AppPrefs.getAccessToken(WSCAuthChoiceActivity.this) != null) finish();
                return;
            }
        } else if(requestCode == AuthRequestCode.REQUEST_VK_LOGIN.ordinal()){
            if(resultCode == RESULT_OK) {
                // Reached only on RESULT_OK; a cancelled VK login returns without calling the base
                // class.
                String code = data.getStringExtra("token");
                loginWithVk(code);
            }
            return;
        } else if(requestCode == AuthRequestCode.CAPTCHA.ordinal()) {
            if (resultCode == Activity.RESULT_OK) {
                String response = data.getStringExtra("RESPONSE");
                // The captcha screen returns its own reply JSON, which then takes the same path as
                // a successful authenticate reply.
                sendProgressUpdate(response);
                return;
            }
            token = null; // a cancelled captcha can be tried again
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keys for keeping the auth exchange across re-creation; onCreate reads them back before
     * calling super.
     */
    private final static String KEY_PROVIDER = "provider", KEY_TOKEN = "token", KEY_RESPONSE = "RESPONSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored state takes precedence; the "LOGOUT" extra is checked only on a fresh start and
        // runs showSignInError without a toast.
        if(savedInstanceState != null) {
            captchaResponse = savedInstanceState.getString(KEY_RESPONSE);
            token = savedInstanceState.getString(KEY_TOKEN);
            provider = savedInstanceState.getString(KEY_PROVIDER);
        } else if(getIntent().getBooleanExtra("LOGOUT", false)) {
            showSignInError(false);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_choice_activity);

        getSupportActionBar().hide();

        // A missing extra defaults to false, so a plain launch opens in splash mode.
        splashMode = !getIntent().getBooleanExtra("SIGN_UP", false);

        ViewPager viewPager = (ViewPager) findViewById(R.id.selectViewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // The prefix labels page-change events by mode; page 0 logs "Don't have account"
                // and page 1 logs "Already have account".
                StringBuilder sb = new StringBuilder(splashMode ? "Spalsh : " : "Login : ");
                Analytics.logEventWithProps(position == 0 ? sb.append("Don't have account").toString() : sb.append("Already have account").toString(), null);
            }
            @Override
            public void onPageScrollStateChanged(int value) {}
        });
        viewPager.setAdapter(new AuthPagerAdapter(splashMode ? loginLayouts : signUpLayouts));
        
        //Adjust the layout weights for the sign-up pages
        if(!splashMode) {
            // Weights of 0.28 and 0.72 split the space between the name image and the spacer below
            // it; this runs after setContentView so that both views exist.
            LinearLayout.LayoutParams nameLayout = (LinearLayout.LayoutParams)findViewById(R.id.nameImage).getLayoutParams();
            nameLayout.weight = 0.28f;
            LinearLayout.LayoutParams emptyLayout = (LinearLayout.LayoutParams)findViewById(R.id.lowerSpace).getLayoutParams();
            emptyLayout.weight = 0.72f;
        }
        
        // Resets the paywall flag on every creation; tapping alreadyAMember may change it
        // afterward.
        AppPrefs.setPaywallAfterSignup(this, true);
        animateWelcome();

        if (!isNetworkAvailable()) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PROVIDER, provider);
        outState.putString(KEY_TOKEN, token);
        outState.putString(KEY_RESPONSE, captchaResponse);
    }

    @Override
    protected void populateOptionsMenu(Menu menu) {
    }

    @Override
    protected ScreenName getScreenName() {
        return ScreenName.SPLASH;
    }

    @Override
    public void showResult(ResponseType type, String tag, String response) {
        // An ERROR result goes to the base class and clears the token, then still goes through the
        // parsing below; STRING results continue, and every other type is ignored.
        if (type == ResponseType.ERROR) {
            super.showResult(type, tag, response);
            token = null; // a failed try can be repeated
        } else if (type != ResponseType.STRING) {
            return;
        }
        if (response == null) return;
        String advancedResponse = "";
        // These defaults only matter when parsing fails, and that path continues only for
        // "UpdateProgress", whose branch reads neither value.
        int statusCode = 0;
        try {
            JsonObjectWrapper responseJson = new JsonObjectWrapper(response);
            statusCode = responseJson.optInt("RESPONSE_STATUS");
            advancedResponse = responseJson.getText("RESPONSE_TEXT");
        } catch(JSONException e) {
            // Unparseable replies are dropped unless the tag is "UpdateProgress", whose branch
            // reads captchaResponse instead of this reply.
            if(!tag.equals("UpdateProgress")) return;
        }

        // Final step: the "profile" object of the stored reply is saved, RESULT_OK is set, and
        // returnToSplash ends the flow, with "is_new_account" passed on to analytics. A missing
        // key throws JSONException, which shows a toast and leaves this screen open.
        if(tag.equals("UpdateProgress")){
            try {
                AppPrefs.saveUserProfile(captchaResponse, this);
                JsonObjectWrapper json = new JsonObjectWrapper(captchaResponse);
                ProfileUpdateService.saveProfileJson(json.getJSONObject("profile").toString(), this);
                setResult(RESULT_OK);
                returnToSplash(this, json.getBoolean("is_new_account"), provider);
            } catch (JSONException e) {
                Toast.makeText(this, getString(R.string.toast_json_error, e.toString()), Toast.LENGTH_LONG).show();
            }
        } else if (statusCode == 400) {
            // For a 400, only a RESPONSE_TEXT containing "captcha_needed" opens the captcha
            // screen, which receives the image, sid, provider and current token, and its result
            // arrives under CAPTCHA. Any other 400 clears the token and shows the sign-in error.
            if (advancedResponse != null && advancedResponse.contains("captcha_needed")) {
                try {
                    JsonObjectWrapper responseJson = new JsonObjectWrapper(advancedResponse);
                    startActivityForResult(
                            new Intent(this, CaptchaActivity.class).
                            putExtra("captcha_img", responseJson.optNullableString("captcha_img")).
                            putExtra("captcha_sid", responseJson.optNullableString("captcha_sid")).
                            putExtra("provider", provider).
                            putExtra("token", token),
                            AuthRequestCode.CAPTCHA.ordinal()
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showSignInError(true);
            }
        } else if (statusCode == 200) {
            try {
                JsonObjectWrapper advancedJson = new JsonObjectWrapper(advancedResponse);
                // A non-null "ride_access_token" marks success; the whole RESPONSE_TEXT is then
                // stored and forwarded through sendProgressUpdate.
                if (!advancedJson.isNull("ride_access_token")) {
                    sendProgressUpdate(advancedResponse);
                } else if (!advancedJson.isNull("fb_error")) {
                    JsonObjectWrapper errorJson = advancedJson.getJSONObject("fb_error");
                    // The provider's own message is shown as given, and the token is then cleared
                    // without a second toast.
                    String errorMessage = errorJson.optNullableString("message");
                    if (errorMessage != null) {
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        showSignInError(false);
                    }
                } else {
                    Toast.makeText(this, R.string.sign_in_error, Toast.LENGTH_LONG).show();
                    showSignInError(false);
                }
            } catch (JSONException e) {
                // A malformed RESPONSE_TEXT clears the token and shows the JSON error text.
                e.printStackTrace();
                showSignInError(false);
                Toast.makeText(this, getString(R.string.toast_json_error, e.toString()), Toast.LENGTH_LONG).show();
            }
        } else {
            // Any status other than 200 or 400 clears the token and shows the generic sign-in
            // error.
            showSignInError(true);
        }
    }
}
