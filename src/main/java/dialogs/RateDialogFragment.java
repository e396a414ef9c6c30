/*
 * Runs a two-step rating prompt: the user picks stars, then the dialog switches in place to a
 * follow-up. Low ratings lead to a feedback email and high ones to a store review. rateState
 * records how far the user got and rating holds the stars chosen; both go into saved state, so a
 * recreated dialog reopens on the same step. On dismissal the final state is tracked and stored
 * through AppPrefs, and a DismissListener handed over through onReady is told.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import actions.RatingPrompt;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import app.prefs.AppPrefs;
import app.prefs.DebouncedClickListener;

import app.trick.ProgressState;

import com.obretia.ride_allinone.R;

public class RateDialogFragment extends DialogFragment implements ProgressState.ProgressCallback {

    /**
     * IDLE means the stars have not been submitted yet; any other value makes onCreateDialog open
     * straight on the follow-up.
     */
    private RatingPrompt rateState = RatingPrompt.IDLE;
    private AlertDialogFragment.DismissListener dismissListener;
    float rating;

    private void showFeedbackPrompt(final View builderView, final TextView yepView, final TextView nopeView, final float rating) {

        // Ratings of 3 or below count as a dislike: 3.0 gives DOES_NOT_LIKE and 3.5 gives LIKES.
        // The same threshold picks the texts and the button actions below.
        rateState = rating <= 3 ? RatingPrompt.DOES_NOT_LIKE : RatingPrompt.LIKES;
        RatingPrompt.trackChoice(getActivity(), rateState);

        // Both steps live in one inflated layout; switching steps only swaps the visibility of the
        // two sections.
        builderView.findViewById(R.id.askForRateLayout).setVisibility(View.GONE);
        builderView.findViewById(R.id.makeReviewLayout).setVisibility(View.VISIBLE);
        ((TextView) builderView.findViewById(R.id.addReviewText)).setText(rating <= 3 ? R.string.badReviewText : R.string.goodReviewText);
        ((TextView) builderView.findViewById(R.id.addReviewHint)).setText(rating <= 3 ? R.string.badReviewHint : R.string.goodReviewHint);
        ((RatingBar) builderView.findViewById(R.id.smallRatingBar)).setRating(rating);

        yepView.setText(getString(R.string.yesSure));
        yepView.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onClicked(View v) {
                if(rating <= 3) {
                    rateState = RatingPrompt.WROTE_EMAIL;
                    RatingPrompt.sendFeedbackEmail(getActivity());
                } else {
                    rateState = RatingPrompt.RATED;
                    RatingPrompt.openStorePage(getActivity());
                }
                // dismiss leads to onDismiss, which stores whichever state this click set.
                dismiss();
            }
        });

        nopeView.setText(getString(R.string.noThanks));
        nopeView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                rateState = rating <= 3 ? RatingPrompt.NOT_WROTE_EMAIL : RatingPrompt.CANCEL_GOOGLE_PLAY;
                dismiss();
            }
        });
    }

    public static RateDialogFragment newInstance() {
        return new RateDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(savedInstanceState != null) {
            // Restores by ordinal, so the enum order must match the order used when saving.
            rateState = RatingPrompt.values()[savedInstanceState.getInt("RATE_STATE")];
            rating = savedInstanceState.getFloat("RATE_STARS");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View builderView = LayoutInflater.from(getActivity()).inflate(R.layout.rating_fragment, null);

        final TextView yepView = (TextView) builderView.findViewById(R.id.rateYep);
        final TextView nopeView = (TextView) builderView.findViewById(R.id.rateNope);
        if( rateState == RatingPrompt.IDLE ) {
            final RatingBar ratingBar = (RatingBar) builderView.findViewById(R.id.bigRatingBar);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Submit stays disabled until the rating is nonzero, so a rating of 0 never
                    // reaches showFeedbackPrompt from here.
                    yepView.setEnabled(rating != 0);
                }
            });

            yepView.setText(R.string.submit);
            yepView.setEnabled(false);

            yepView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    // Stars are truncated to an int only for the analytics label: 3.5 stars is
                    // logged as 3, while the float goes on to the follow-up.
                    int stars = (int) ratingBar.getRating();
                    Analytics.trackEvent(AnalyticsCategory.RATE, "Stars : " + stars, AppPrefs.getRatingPrompt(getActivity()));

                    // The local rating field is set from here, so after recreation the
                    // follow-up shows the stars chosen.
                    RateDialogFragment.this.rating = ratingBar.getRating();
                    showFeedbackPrompt(builderView, yepView, nopeView, ratingBar.getRating());
                }
            });

            nopeView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    RateDialogFragment.this.dismiss();
                }
            });
        } else {
            // A restored non-IDLE state rebuilds the follow-up from the saved rating and calls
            // trackChoice again through showFeedbackPrompt.
            showFeedbackPrompt(builderView, yepView, nopeView, rating);
        }

        builder.setView(builderView);

        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getAttributes().windowAnimations = R.style.LandedAnimation_Window;
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity may be gone by the time of dismissal; in that case the choice is neither
        // tracked nor stored.
        if(getActivity() != null) {
            RatingPrompt.trackChoice(getActivity(), rateState);
            AppPrefs.setRatingStateNow(rateState, getActivity());
        }
        if(dismissListener != null) {
            dismissListener.onCancelled();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("RATE_STATE", rateState.ordinal());
        outState.putFloat("RATE_STARS", rating);
    }

    /**
     * dismissListener is a plain field not put into saved state, so after recreation it stays null
     * unless onReady is called again.
     */
    @Override
    public void onReady(AlertDialogFragment.DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
