/*
 * Screen for writing a message to a coach. All state and logic live in a
 * FindRidersContactPresenter created in onCreate. The activity forwards menu sends, email-dialog
 * results and state saving to it, and as AlertListener builds the send request from the
 * presenter's message text and email. putCoach stores the coach under the "COACH" extra that the
 * presenter reads.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.VideoCropActivity;
import com.obretia.ride_allinone.presenter.response.Coach;

import app.request.Request;
import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.controller.BaseActivity;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import dialogs.AlertListener;
import dialogs.EditAlertDialogFragment;

public class FindRidersContactEmailActivity extends BaseActivity implements AlertListener
{
   FindRidersContactPresenter presenter;

   public static void putCoach(Coach coach, Intent send)
   {
      // The key must match the one FindRidersContactPresenter reads with getParcelableExtra.
      send.putExtra("COACH", coach);
   }

   @Override
   protected void populateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.send, menu);
   }

   @Override
   public Request createTask(String tag, String message)
   {
      // Reads the message text and email from the presenter at call time, so the request reflects
      // the latest edits.
      return CoachMessageHelper.createCoachMessageRequest(tag, message, this, presenter.getMessageText(), presenter.getEmail());
   }

   @Override
   public void onNegative(Bundle args)
   {
      // Cancelling the email dialog clears the email-editing flag so the next send starts fresh.
      presenter.resetEditingEmail();
   }

   @Override
   public void onPositive(Bundle args)
   {
      // The dialog's entered text goes to the presenter, which validates it and decides whether to
      // send.
      presenter.onEmailEntered(EditAlertDialogFragment.getEditText(args));
   }

   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      // Tracks the close after the default back handling, using the coach's user id.
      Analytics.trackEvent(AnalyticsCategory.SEARCH, "Compose : Close", Long.toString(presenter.coach.getUser().getUserId()));
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // The presenter's constructor sets the content view and finishes this activity when the
      // intent has no coach.
      presenter = new FindRidersContactPresenter(savedInstanceState, this);
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // When the menu has no send item, default preparation runs without the custom action view.
      MenuItem item = menu.findItem(R.id.menuItemMediaSend);
      if (item == null)
      {
         return super.onPrepareOptionsMenu(menu);
      }
      // Replaces the send item with a text action view in findRidersBlue at 16sp. Its clicks reach
      // confirmSend through a DebouncedClickListener.
      TextView textView = VideoCropActivity.createMenuActionView(item, R.color.findRidersBlue);
      textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      textView.setOnClickListener(new DebouncedClickListener()
                                  {
                                     @Override
                                     public void onClicked(View v)
                                     {
                                        presenter.confirmSend();
                                     }
                                  }
      );
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Stores the email and the editing flag after the framework saves its own state.
      presenter.saveState(outState);
   }

   @Override
   protected ScreenName getScreenName()
   {
      return ScreenName.FIND_RIDERS_CONTACT;
   }
}
