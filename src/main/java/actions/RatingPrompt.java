/*
 * Drives an in-list app-rating prompt as a small state machine whose states are the enum
 * constants. Each constant carries a delay, an icon, question and button texts, and button
 * weights. bind starts from the receiving constant and wires the two buttons; each click moves to
 * the next state, logs it to analytics, persists it through AppPrefs and redraws the row. Four
 * states end the flow and hide the row's contents, while the others show the question with two
 * answers.
 */
package actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.Explorable;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import app.explore.RateHolder;

import app.prefs.AppPrefs;
import app.prefs.DebouncedClickListener;

public enum RatingPrompt {
  /**
   * Delays are in milliseconds: 3 * 24 * 60 * 60 * 1000 is 259,200,000 (three days) and the 14-day
   * entries are 1,209,600,000; RATED uses Long.MAX_VALUE and LIKES uses 0.
   */
  IDLE(3 * 24 * 60 * 60 * 1000L, R.drawable.r, R.string.yeahItsGreat, R.string.no, R.string.doYouLikeTheApp, 0.3f, 0.7f),
  WROTE_EMAIL(14 * 24 * 60 * 60 * 1000L, R.drawable.r, R.string.yeahItsGreat, R.string.no, R.string.doYouLikeTheApp, 0.5f, 0.5f),
  RATED(Long.MAX_VALUE, R.drawable.double_like, R.string.yeahItsGreat, R.string.no, R.string.doYouLikeTheApp, 0.5f, 0.5f),
  LIKES(0, R.drawable.double_like, R.string.yesSure, R.string.noThanks, R.string.thenRateUs, 0.5f, 0.5f),
  DOES_NOT_LIKE(14 * 24 * 60 * 60 * 1000L, R.drawable.sendusemail, R.string.yesSure, R.string.noThanks, R.string.tellWhatsWrong, 0.5f, 0.5f),
  NOT_WROTE_EMAIL(14 * 24 * 60 * 60 * 1000L, R.drawable.double_like, R.string.yeahItsGreat, R.string.no, R.string.doYouLikeTheApp, 0.5f, 0.5f),
  CANCEL_GOOGLE_PLAY(14 * 24 * 60 * 60 * 1000L, R.drawable.double_like, R.string.yeahItsGreat, R.string.no, R.string.doYouLikeTheApp, 0.5f, 0.5f);

  public final long delayMillis;

  private final int questionTextRes;
  private final int firstButtonTextRes;
  private final int secondButtonTextRes;
  private final int iconRes;
  /**
   * This is the current state of a bind session; because it is a field on an enum constant, every
   * bind on the same constant shares it.
   */
  private RatingPrompt state;
  private final float firstWeight;
  private final float secondWeight;

  RatingPrompt(
        long delayMillis,
        int iconRes,
        int appreciateTextRes,
        int depreciateTextRes,
        int askTextRes,
        float firstWeight,
        float secondWeight) {
    this.delayMillis = delayMillis;
    this.iconRes = iconRes;
    this.firstButtonTextRes = appreciateTextRes;
    this.secondButtonTextRes = depreciateTextRes;
    this.questionTextRes = askTextRes;
    this.secondWeight = secondWeight;
    this.firstWeight = firstWeight;
  }

  /**
   * Sets every direct child to GONE but leaves the view itself visible; v must be a ViewGroup or
   * the cast throws.
   */
  public static void hideChildren(View v) {
    for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
      View nextChild = ((ViewGroup) v).getChildAt(i);
      nextChild.setVisibility(View.GONE);
    }
  }

  public static void sendFeedbackEmail(Context context) {
    // ACTION_SEND with the message/rfc822 type targets email apps; the body opens with blank lines
    // for the user's text, followed by the device model, API level and app version.
    Intent intent = new Intent(Intent.ACTION_SEND);
    final String[] emailSourceGroups = { "feedback@mail.example" };
    intent.putExtra(Intent.EXTRA_EMAIL, emailSourceGroups);
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.complainSubject));
    intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n"
            + "\n\n" + context.getString(R.string.device) + " " + Build.MODEL
            + ", Android API " + Build.VERSION.SDK_INT
            + ", App version " + RidersApplication.getInstance().getVersionName());
    intent.setType("message/rfc822");
    context.startActivity(Intent.createChooser(intent, context.getString(R.string.selectEmailClient)));
  }

  private static void bindState(RateHolder holder, RatingPrompt state, Explorable explorable) {
    // Persists the state for this item, a terminal one too, before anything is shown.
    AppPrefs.markExplorable(explorable, state, holder.itemView.getContext());
    // These four states end the flow, so the row's children are all hidden.
    if (state == RATED || state == NOT_WROTE_EMAIL || state == CANCEL_GOOGLE_PLAY || state == WROTE_EMAIL) {
      hideChildren(holder.itemView);
    } else {
      for (int i = 0; i < ((ViewGroup) holder.itemView).getChildCount(); ++i) {
        ((ViewGroup) holder.itemView).getChildAt(i).setVisibility(View.VISIBLE);
      }
      ((LinearLayout.LayoutParams) holder.yepText.getLayoutParams()).weight = state.secondWeight;
      ((LinearLayout.LayoutParams) holder.nopeText.getLayoutParams()).weight = state.firstWeight;
      holder.rateText.setText(state.questionTextRes);
      holder.yepText.setText(state.firstButtonTextRes);
      holder.nopeText.setText(state.secondButtonTextRes);
      holder.rateIcon.setImageResource(state.iconRes);
    }
  }

  public static void openStorePage(Context context) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.googlePlay)));
    context.startActivity(Intent.createChooser(intent, ""));
  }

  public static void trackChoice(Context context, RatingPrompt prompt) {
    String label;
    // IDLE falls to the default and is logged as "Not now"; the event value is the prompt stored
    // in AppPrefs, not the argument.
    switch (prompt) {
      case LIKES:
        label = "Yes";
        break;
      case DOES_NOT_LIKE:
        label = "No";
        break;
      case CANCEL_GOOGLE_PLAY:
        label = "Cancel appstore";
        break;
      case RATED:
        label = "Appstore";
        break;
      case NOT_WROTE_EMAIL:
        label = "Cancel feedback";
        break;
      case WROTE_EMAIL:
        label = "Feedback";
        break;
      default:
        label = "Not now";
    }

    Analytics.trackEvent(AnalyticsCategory.RATE, label, AppPrefs.getRatingPrompt(context));
  }

  public void bind(final RateHolder holder, final Explorable explorable) {
    // Resets the shared state to this constant before binding, so a rebind restarts from the
    // receiving state.
    state = this;
    final Context context = holder.itemView.getContext();
    bindState(holder, state, explorable);

    holder.yepText.setOnClickListener(new DebouncedClickListener() {
      @Override public void onClicked(View v) {
        // On the first button, IDLE goes to LIKES, LIKES goes to RATED and opens the store page,
        // and DOES_NOT_LIKE goes to WROTE_EMAIL and opens the email composer. Any other state is
        // kept but still logged and redrawn.
        if (state == IDLE) {
          state = LIKES;
        } else if (state == LIKES) {
          state = RATED;
          openStorePage(context);
          hideChildren(holder.itemView);
        } else if (state == DOES_NOT_LIKE) {
          state = WROTE_EMAIL;
          sendFeedbackEmail(context);
        }
        trackChoice(context, state);
        bindState(holder, state, explorable);
      }
    });
    holder.nopeText.setOnClickListener(new DebouncedClickListener() {
      @Override public void onClicked(View v) {
        // On the second button, IDLE goes to DOES_NOT_LIKE, DOES_NOT_LIKE goes to NOT_WROTE_EMAIL,
        // and LIKES goes to CANCEL_GOOGLE_PLAY, so a no after a yes still ends the flow.
        if (state == IDLE) {
          state = DOES_NOT_LIKE;
        } else if (state == DOES_NOT_LIKE) {
          state = NOT_WROTE_EMAIL;
        } else if (state == LIKES) {
          state = CANCEL_GOOGLE_PLAY;
        }
        trackChoice(context, state);
        bindState(holder, state, explorable);
      }
    });
  }
}
