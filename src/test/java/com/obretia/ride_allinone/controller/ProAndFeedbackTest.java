/*
 * Checks three intents that the settings screens launch. Feedback opens an email chooser. Sharing
 * the app opens a text chooser once a text/plain handler is registered. A five-star rating in the
 * rating dialog opens the store page. The chosen helper asserts that the started intent is a
 * chooser and unwraps the intent inside it, which each test then inspects.
 */
package com.obretia.ride_allinone.controller;

import static com.obretia.ride_allinone.controller.AccountJobsTest.tapSetting;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.RatingBar;

import com.obretia.ride_allinone.R;

import dialogs.RateDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 48 and 22: the rating prompt, feedback and sharing the app from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ProAndFeedbackTest {

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // If the chooser carries no EXTRA_INTENT, this returns null and the caller's next
        // getAction throws.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackAndSharingTheAppFromSettingsOpenTheirSheets() {
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        tapSetting(settings, R.string.feedbackMenu);
        Intent email = chosen(shadowOf(settings).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // job 22: with a messenger installed, SHARE_APP offers the app's share text
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "chat.example";
        chat.activityInfo.name = "chat.example.Share";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        tapSetting(settings, R.string.shareAppMenu);
        // getNextStartedActivity removes the intents it returns, so this reads the share tap's
        // intent, not the feedback one read earlier.
        Intent share = chosen(shadowOf(settings).getNextStartedActivity());
        assertEquals(settings.getString(R.string.shareApp), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fiveStarsThenYesOpensTheStorePage() {
        AccountSettingsActivity host = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        RateDialogFragment rate = RateDialogFragment.newInstance();
        rate.show(host.getSupportFragmentManager(), "RATE");
        // show only queues the fragment transaction. Executing it now creates the dialog, so
        // getDialog below is non-null.
        host.getSupportFragmentManager().executePendingTransactions();
        Dialog d = rate.getDialog();
        ((RatingBar) d.findViewById(R.id.bigRatingBar)).setRating(5);
        // With the rating set to five, the store chooser is expected after the second tap on
        // rateYep.
        d.findViewById(R.id.rateYep).performClick();
        d.findViewById(R.id.rateYep).performClick();
        Intent store = chosen(shadowOf(host).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.obretia.ride_allinone"), store.getData());
    }
}
