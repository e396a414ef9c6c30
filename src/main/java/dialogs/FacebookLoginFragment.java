/*
 * Runs a Facebook login through the Facebook SDK's LoginButton inside a frameless dialog and hands
 * the resulting token to the host activity. showWithTag attaches the fragment under
 * "FB_FRAGMENT_TAG" with the given cancelability. onCreate sets up the SDK and a CallbackManager,
 * onCreateView registers the login callback on the button, and the first onResume clicks that
 * button to start the login. The SDK's activity result comes back through onActivityResult into
 * the CallbackManager. On success, and on any resume that finds a current access token, the token
 * is passed to WSCAuthChoiceActivity.requestAccessToken.
 */
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;

public class FacebookLoginFragment extends DialogFragment {

  private static FacebookLoginFragment newInstance(String tag){
    FacebookLoginFragment frag = new FacebookLoginFragment();
    Bundle args = new Bundle();

    frag.setArguments(args);
    return frag;
  }

  /**
   * Same as showWithTag with a null callback tag.
   */
  public static void show(FragmentActivity activity, boolean isCancelable) {
    showWithTag(null, activity, isCancelable);
  }

  public static void showWithTag(String callbackTag, FragmentActivity activity, boolean isCancelable) {
    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

    DialogFragment newFragment = FacebookLoginFragment.newInstance(callbackTag);

    // Set before attaching; with false, a back press or a touch outside does not cancel the
    // dialog.
    newFragment.setCancelable(isCancelable);
    String FRAG_KEY = "FB_FRAGMENT_TAG";
    transaction.add(newFragment, FRAG_KEY);
    transaction.commitAllowingStateLoss();
    activity.getSupportFragmentManager().executePendingTransactions();
  }
  public interface CancelListener{
      public void onCancelled();
  }
  LoginButton loginButton;

  private CallbackManager callbackManager;

  /**
   * Guards the automatic click in onResume and is saved in onSaveInstanceState, so a recreated
   * fragment does not start the login a second time.
   */
  private boolean loginStarted = false;
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwarding lets the SDK deliver the result to the callback registered in onCreateView. Any
    // result other than RESULT_OK, such as the user backing out, closes the dialog.
    callbackManager.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK) dismiss();
  }

  @Override
  public void onCancel(DialogInterface dialog) {

    Analytics.trackEvent(AnalyticsCategory.SPLASH, "FB Cancel", "");
    // The activity hears about a cancel only through this interface.
    if (getActivity() instanceof CancelListener){
      ((CancelListener)getActivity()).onCancelled();
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_WscCommon);
    FacebookSdk.sdkInitialize(getActivity());

    callbackManager = CallbackManager.Factory.create();
    if (bundle!=null){
      // Restores the flag that onSaveInstanceState saved under the same key.
      loginStarted = bundle.getBoolean("FB_FRAGMENT_TAG");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fb_login, container, false);
    loginButton = (LoginButton) view.findViewById(R.id.fbLoginButton);
    // Splitting on ", " gives three permission names: user_friends, public_profile and email.
    loginButton.setReadPermissions(("user_friends, public_profile, email"
        .split(", ")));

      // Ties the login flow to this fragment, so the result arrives in this fragment's
      // onActivityResult.
      loginButton.setFragment(this);
    loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

      @Override
      public void onSuccess(LoginResult loginResult) {
        Analytics.trackEvent(AnalyticsCategory.SPLASH, "FB login", "");
        // The cast requires the host to be WSCAuthChoiceActivity; any other host throws
        // ClassCastException.
        WSCAuthChoiceActivity activity = (WSCAuthChoiceActivity)getActivity();
        AccessToken accessToken = loginResult.getAccessToken();
        activity.requestAccessToken(accessToken.getToken(),
            "facebook");
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onError(FacebookException exception) {

      }

    });

    return view;
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!loginStarted) {
      loginStarted = true;
      loginButton.performClick();
    }
    // A token that is already present, for example from an earlier login, is sent on without
    // waiting for the callback.
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    if (accessToken != null){
      Analytics.trackEvent(AnalyticsCategory.SPLASH, "FB login", "");

      WSCAuthChoiceActivity activity = (WSCAuthChoiceActivity)getActivity();
      activity.requestAccessToken(accessToken.getToken(),
          "facebook");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("FB_FRAGMENT_TAG", loginStarted);
  }

}
