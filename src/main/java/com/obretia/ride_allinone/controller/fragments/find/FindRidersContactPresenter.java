/*
 * Drives the coach-contact screen and binds itself as the layout's view model. It loads the coach
 * from the intent and the email from the stored user profile, with saved state taking priority.
 * Sending takes two steps: confirmSend checks the message length and opens an edit dialog
 * prefilled with the email. The activity then routes the dialog result to onEmailEntered, which
 * validates the address and either sends or only refreshes the bindings. isEditingEmail records
 * which path the dialog belongs to and survives configuration changes through saveState.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import app.databinding.ContactEmailBindingBase;
import app.prefs.AppPrefs;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.presenter.response.Coach;

import dialogs.EditAlertDialogFragment;

import org.json.JSONException;

public class FindRidersContactPresenter
{
   private final ContactEmailBindingBase binding;
   public final Coach coach;
   public final FindRidersContactEmailActivity activity;
   private String email;
   /**
    * Set by editEmail and cleared by any valid email or by a cancelled dialog.
    */
   private boolean isEditingEmail;

   FindRidersContactPresenter(Bundle savedInstanceState, FindRidersContactEmailActivity activity)
   {
      this.activity = activity;
      binding = DataBindingUtil.setContentView(activity, R.layout.find_riders_contact_email);
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null)
      {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }
      // Without a coach the activity finishes and the constructor returns early, before email is
      // loaded or the view model is bound.
      coach = activity.getIntent().getParcelableExtra("COACH");
      if (coach == null)
      {
         activity.finish();
         return;
      }
      activity.setTitle(coach.getUser().getName());
      try
      {
         // On JSONException email stays null, so hasEmail is false and the dialog shows the
         // add-email prompt.
         email = AppPrefs.getUser(activity).getEmail();
      }
      catch (JSONException e)
      {
         e.printStackTrace();
      }

      // Restored values replace the profile email, even when the saved email is null.
      if (savedInstanceState != null)
      {
         email = savedInstanceState.getString("EMAIL");
         isEditingEmail = savedInstanceState.getBoolean("IS_SENDING");
      }

      binding.setContactEmailViewModel(this);
   }

   public String getEmail()
   {
      return email;
   }

   public boolean hasEmail()
   {
      // Null and empty count alike as no email.
      return email != null && !email.isEmpty();
   }

   String getMessageText()
   {
      return binding.emailField.getText().toString();
   }

   /**
    * Setting the flag first makes confirmSend skip the length checks and go straight to the
    * dialog.
    */
   public void editEmail()
   {
      isEditingEmail = true;
      confirmSend();
   }

   void showSentToast()
   {
      LayoutInflater inflater = activity.getLayoutInflater();
      View layout = inflater.inflate(R.layout.find_riders_toast, (ViewGroup) binding.getRoot(), false);
      TextView text = layout.findViewById(R.id.findRidersToastText);
      // The message is formatted with the coach's first name.
      text.setText(activity.getString(R.string.findRidersContactEmailInTouch, coach.getUser().getFirstName()));
      Toast toast = new Toast(activity);
      toast.setView(layout);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.setDuration(Toast.LENGTH_LONG);
      // show() is called four times on the same Toast before the screen finishes.
      for (int i = 0; i < 4; ++i)
      {
         toast.show();
      }
      activity.finish();
   }

   void saveState(Bundle outState)
   {
      outState.putString("EMAIL", email);
      outState.putBoolean("IS_SENDING", isEditingEmail);
   }

   public void confirmSend()
   {
      // Length checks are skipped while the email is being edited, so the dialog reopens even for an empty
      // or overlong body.
      int length = binding.emailField.getText().toString().length();
      // An empty body is rejected and a body of up to 3000 characters is accepted. For example,
      // 3000 characters opens the dialog and 3001 shows the too-long toast.
      if (!isEditingEmail && length == 0)
      {
         Toast.makeText(activity, R.string.emptyValueIsNotAllowed, Toast.LENGTH_SHORT).show();
      }
      else if (!isEditingEmail && length > 3000)
      {
         Toast.makeText(activity, R.string.findRidersMessageIsTooLong, Toast.LENGTH_SHORT).show();
      }
      else
      {
         // The prompt names the coach. The hint asks to confirm when an email exists and to add
         // one otherwise, and the current email is prefilled.
         EditAlertDialogFragment.show(activity,
               "OK",
               activity.getString(R.string.cancel),
               activity.getString(R.string.findRidersNeedsYourEmail, coach.getUser().getFirstName()),
               activity.getString(hasEmail()
                     ? R.string.findRidersConfirmEmail
                     : R.string.findRidersAddEmail), email);
      }
   }

   public void resetEditingEmail()
   {
      isEditingEmail = false;
   }

   public void onEmailEntered(String email)
   {
      // Checks against Patterns.EMAIL_ADDRESS. An invalid entry leaves the email and the flag
      // unchanged and only shows a toast.
      if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
      {
         this.email = email;
         // When editEmail() set isEditingEmail, a valid email only refreshes the bindings and no email is
         // sent.
         if (!isEditingEmail)
         {
            Analytics.trackEvent(AnalyticsCategory.SEARCH, "Coach : Send", coach.getUser().getUserId() + "");
            CoachMessageHelper.sendCoachMessage(coach, activity);
         }
         else
         {
            // invalidateAll makes bound views re-read getEmail and hasEmail to show the new
            // address.
            binding.invalidateAll();
         }
         // Any valid email clears the editing flag.
         isEditingEmail = false;
      }
      else
      {
         Toast.makeText(activity, R.string.invalidEmailFormat, Toast.LENGTH_SHORT).show();
      }
   }
}
