/*
 * Maps a trick's saved progress percent to one of three stages and drives the experience bar views
 * through them. showState draws a stage without transitions, while taps move it on. showStart, via
 * AttachClickRunnable and StartClickListener, leads to NOT_STARTED.advance, which posts
 * LearningRunnable to lay out the learning bar and report progress. showAfterDelay shows a landed
 * or rating dialog whose cancellation calls DONE.advance, collapsing the bar through
 * ProveLayoutRunnable. Tapping the collapsed bar calls transitionToLearning, and ResetRunnable
 * then resets progress and lets the next tap restart learning. Views are looked up by id from the
 * passed root, and steps are ordered with postDelayed.
 */
package app.trick;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;

import java.util.List;

import com.obretia.ride_allinone.controller.BaseActivity;
import dialogs.AlertDialogFragment;
import dialogs.RateDialogFragment;
import dialogs.TrickLandedFragment;
import app.databinding.font.Progress;
import app.databinding.font.Trick;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;

public enum ProgressState {
    /**
     * Arguments follow constructor order (target, min, threshold, description), so NOT_STARTED has
     * target 10 and threshold 0, LEARNING target 100 and threshold 10, and DONE target 100 and
     * threshold 100; every minimum is 0.
     */
    NOT_STARTED(10, 0, 0, "none"), LEARNING(100, 0, 10, "learning"),
    DONE(100, 0, 100, "complete");

    /**
     * Lets either completion dialog receive the dismiss listener before it is shown.
     */
    public interface ProgressCallback {
        public void onReady(AlertDialogFragment.DismissListener listener);
    }

    /**
     * Progress value at which fromProgress switches stage; see the boundaries there.
     */
    public final int threshold;
    /**
     * Value pushed to the progress listener when learning starts from this state.
     */
    private final int targetValue;
    /**
     * Value pushed to the progress listener when ResetRunnable resets from this state.
     */
    private final int minValue;

    ProgressState(int targetValue, int minValue, int threshold, String description) {
        this.targetValue = targetValue;
        this.minValue = minValue;
        this.threshold = threshold;
    }

    /**
     * Posted on the experience bar, so it runs on the UI thread after delay ms. If the paywall
     * preference holds, the purchase screen opens instead of a dialog. Otherwise a
     * TrickLandedFragment or a RateDialogFragment is chosen from the rating-prompt preference.
     * Either way the seek view is hidden afterwards.
     */
    static void showAfterDelay(final View root, final Context context, final Trick trick, final ProgressListener progressView, long delay) {
        root.findViewById(R.id.experienceBar).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppPrefs.shouldShowPaywall(context)) {
                    Navigator.openPurchasePro(context);
                } else {
                    DialogFragment completeFragment;
                    final ProgressCallback callback;
                    if ("".equals(AppPrefs.getRatingPrompt(context))) {
                        TrickLandedFragment frag = TrickLandedFragment.newInstance(trick.getId());
                        completeFragment = frag;
                        callback = frag;
                    } else {
                        RateDialogFragment frag = RateDialogFragment.newInstance();
                        completeFragment = frag;
                        callback = frag;
                    }
                    // Cancelling the dialog runs DONE.advance, which plays the animated completion
                    // layout.
                    callback.onReady(new AlertDialogFragment.DismissListener() {
                        @Override
                        public void onCancelled() {
                            DONE.advance(root, context, trick, progressView);
                        }
                    });
                    showDialog(context, completeFragment);
                }

                root.findViewById(R.id.progressSeek).setVisibility(View.GONE);
            }
        }, delay);
    }

    /**
     * Example: 0 equals NOT_STARTED's threshold and gives NOT_STARTED; 50 lies strictly between 0
     * and 100 and gives LEARNING; 100 fails both tests and gives DONE, as does a negative value.
     */
    public static ProgressState fromProgress(int progress) {
        if (progress == NOT_STARTED.threshold) {
            return NOT_STARTED;
        } else if (progress < DONE.threshold && progress > NOT_STARTED.threshold) {
            return LEARNING;
        } else {
            return DONE;
        }
    }

    /**
     * A null trick, or one with a null or empty progress list, is NOT_STARTED; otherwise only the
     * first Progress in the list is read, its percent converted with intValue.
     */
    public static ProgressState fromTrick(Trick trick) {
        ProgressState refreshState;

        if (trick == null) {
            refreshState = NOT_STARTED;
        } else {
            List<Progress> progresses = trick.getProgresses();
            if (progresses != null && !progresses.isEmpty()) {
                Progress progress = progresses.get(0);
                refreshState = ProgressState.fromProgress(progress.getPercent().intValue());
            } else {
                refreshState = NOT_STARTED;
            }
        }

        return refreshState;
    }


    /**
     * Returns the bar to its start prompt: the prompt is shown at once, and on API 19+ the done
     * marker and learning layout fade out over 300 ms while the prompt fades in.
     */
    static void showStart(final View root, final Trick trick, final ProgressListener progressView) {

        final Context context = root.getContext();

        final TextView startLearning = (TextView) root.findViewById(R.id.startLearning);
        startLearning.setVisibility(View.VISIBLE);


        //just slowly hide the started animation
        //hide the done "experienceDone"
        //hide the layout "startLearningLayout"
        //fade in the "startLearning"

        if (Build.VERSION.SDK_INT >= 19) {
            ObjectAnimator hideLanded = ObjectAnimator.ofFloat(root.findViewById(R.id.experienceDone), "alpha", 1f, 0f);
            hideLanded.setDuration(300);
            hideLanded.setInterpolator(new LinearInterpolator());
            hideLanded.start();

            ObjectAnimator fadeBarOut = ObjectAnimator.ofFloat(root.findViewById(R.id.startLearningLayout), "alpha", 1f, 0f);
            fadeBarOut.setDuration(300);
            fadeBarOut.setInterpolator(new LinearInterpolator());
            fadeBarOut.start();

            ObjectAnimator fadeTextIn = ObjectAnimator.ofFloat(startLearning, "alpha", 0f, 1f);
            fadeTextIn.setDuration(300);
            fadeTextIn.setInterpolator(new LinearInterpolator());
            fadeTextIn.start();
        }

        // Attaches the start tap handler after the same 300 ms that the fades take.
        root.postDelayed(new AttachClickRunnable(root, context, trick, progressView), 300);

    }

    /**
     * Resets the learning views to opaque, undoing showStart's fades, and replaces the bar's click
     * handler before LearningRunnable does the layout 100 ms later. showWhiteLine is passed
     * through as LearningRunnable's animate flag.
     */
    private void startLearningAnimation(View root, final Context context, Trick trick, boolean showWhiteLine, ProgressListener progressView) {
        Animation learningCircleAnim = AnimationUtils.loadAnimation(context, R.anim.progess_circle_rotate);
        ViewGroup group = (ViewGroup) root.findViewById(R.id.experienceBar);
        View startLayout = group.findViewById(R.id.startLearningLayout);
        View recyclerView = startLayout.findViewById(R.id.learningCircle);
        ViewGroup.LayoutParams layoutParams = startLayout.getLayoutParams();
        TextView learningText = (TextView) group.findViewById(R.id.learningTv);


        root.findViewById(R.id.startLearning).setVisibility(View.GONE);
        startLayout.setAlpha(1f);
        recyclerView.setAlpha(1f);
        learningText.setAlpha(1f);
        group.findViewById(R.id.learningCancel).setVisibility(View.GONE);
        group.findViewById(R.id.experienceDone).setAlpha(1f);
        // swallow taps on the bar while learning
        group.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {

            }
        });

        startLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        View holder = group.findViewById(R.id.circleHolder);
        holder.setVisibility(View.VISIBLE);

        // Passes this, the state that began learning; LearningRunnable reads its target value.
        group.postDelayed(new LearningRunnable(this, startLayout, learningText, showWhiteLine, learningCircleAnim, recyclerView, group, context, layoutParams, root, trick, progressView), 100);
    }

    /**
     * Draws a saved stage without transitions, progress reports or analytics, since false is
     * passed as the animate flag.
     */
    public void showState(View root, final Context context, final Trick trick, ProgressListener progressView) {
        final View progressSeek = root.findViewById(R.id.progressSeek);

        switch (this) {
            case NOT_STARTED:
                progressSeek.setVisibility(View.GONE);
                break;
            case LEARNING:
                startLearningAnimation(root, context, trick, false, progressView);
                break;
            case DONE:
                showCompletionAnimation(root, context, trick, false, progressView);
                break;
        }
    }

    /**
     * Handles a user step from this stage and returns the stage that follows. NOT_STARTED starts
     * the animated learning layout and yields LEARNING. LEARNING yields NOT_STARTED and touches no
     * views. DONE replays the completion layout with transitions.
     */
    public ProgressState advance(View root, final Context context, Trick trick, ProgressListener progressView) {
        ProgressState nextState = null;
        switch (this) {
            case NOT_STARTED:
                startLearningAnimation(root, context, trick, true, progressView);
                nextState = LEARNING;
                break;
            case LEARNING:
                nextState = NOT_STARTED;
                break;
            case DONE:
                showCompletionAnimation(root, context, trick, true, progressView);
                break;
        }

        return nextState;

    }

    /**
     * Keeps the start layout and done marker visible and posts ProveLayoutRunnable to collapse the
     * bar. When animated, the delay is the landed_out duration divided by 1.6, so 800 ms gives 500
     * ms; otherwise it is 150 ms. A missing experience bar makes this return without changes.
     */
    private void showCompletionAnimation(View root, final Context context, final Trick trick, boolean animatate, ProgressListener progressView) {
        ViewGroup group = (ViewGroup) root.findViewById(R.id.experienceBar);

        if (group == null) {
            return;
        }

        View startLayout = group.findViewById(R.id.startLearningLayout);
        TextView learningText = (TextView) group.findViewById(R.id.learningTv);
        View whiteLine = group.findViewById(R.id.experienceDoneBlack);

        //animate the start layout, white line, "landed!" text to  "prove"
        Animation learningOut = AnimationUtils.loadAnimation(context, R.anim.landed_out);

        group.findViewById(R.id.landedTv).setVisibility(View.GONE);
        group.findViewById(R.id.startLearning).setVisibility(View.GONE);
        startLayout.setVisibility(View.VISIBLE);
        whiteLine.setVisibility(View.VISIBLE);
        root.postDelayed(new ProveLayoutRunnable(this, group, context, learningText, startLayout, whiteLine, root, trick, progressView, animatate), !animatate ? 150 : (long) (learningOut.getDuration() / 1.6));
    }

    /**
     * The context must be a BaseActivity, or the cast throws. Any dialog already shown under
     * TRICK_COMPLETE_DIALOG is removed in the same transaction, which is added to the back stack
     * before show commits it.
     */
    private static void showCompleteDialog(final Context context, DialogFragment completeFragment) {

        BaseActivity activity = ((BaseActivity) context);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("TRICK_COMPLETE_DIALOG");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        completeFragment.show(transaction, "TRICK_COMPLETE_DIALOG");

    }

    /**
     * For the DONE stage, undoes ProveLayoutRunnable's collapsed layout and returns LEARNING;
     * LEARNING returns NOT_STARTED without touching views. ResetRunnable fades the start prompt in
     * 500 ms later and resets progress.
     */
    public ProgressState transitionToLearning(View root, final Context context, final Trick trick, ProgressListener progressView) {
        ProgressState nextState = null;

        ViewGroup group = (ViewGroup) root.findViewById(R.id.experienceBar);
        View whiteLine = group.findViewById(R.id.experienceDoneBlack);
        View startLayout = group.findViewById(R.id.startLearningLayout);


        switch (this) {
            case DONE:
                final View startLearning = group.findViewById(R.id.startLearning);
                startLearning.setVisibility(View.VISIBLE);
                startLearning.setAlpha(0);
                startLearning.postDelayed(new ResetRunnable(this, startLearning, group, root, context, trick, progressView), 500);

                View forApi18 = root.findViewById(R.id.proveHolder);
                RelativeLayout.LayoutParams fApi18Params = (RelativeLayout.LayoutParams) forApi18.getLayoutParams();

                RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) whiteLine.getLayoutParams();

                // Reverses ProveLayoutRunnable: the done marker loses its centring and goes back
                // to the right edge before being hidden.
                lparams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                AppUtils.addRelativeRule(RelativeLayout.ALIGN_PARENT_RIGHT, lparams, RelativeLayout.TRUE);
                whiteLine.setVisibility(View.GONE);

                // The bar is briefly wrap-content and anchored left of proveHolder; its width is
                // set back to match-parent further down, keeping the LEFT_OF anchor.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) group.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                AppUtils.addRelativeRule(RelativeLayout.LEFT_OF, layoutParams, forApi18.getId());
                group.setLayoutParams(layoutParams);

                startLayout.setVisibility(View.GONE);

                // proveHolder swaps its left anchor for the right edge, and its left margin drops
                // by progressBarHeight + trickInternalPaddingHorizontal; after ProveLayoutRunnable
                // set it to provePadding plus those two, this leaves provePadding.
                AppUtils.addRelativeRule(RelativeLayout.ALIGN_PARENT_LEFT, fApi18Params, 0);
                AppUtils.addRelativeRule(RelativeLayout.ALIGN_PARENT_RIGHT, fApi18Params, RelativeLayout.TRUE);

                ((RelativeLayout.LayoutParams) fApi18Params).setMargins(fApi18Params.leftMargin - context.getResources().getDimensionPixelSize(R.dimen.progressBarHeight) - context.getResources().getDimensionPixelSize(R.dimen.trickInternalPaddingHorizontal), 0, 0, 0);
                forApi18.setLayoutParams(fApi18Params);


                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) group.getLayoutParams();
                viewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                group.setLayoutParams(viewParams);

                // Root is cast to ViewGroup; below API 19 the layout changes apply without a
                // transition.
                if (Build.VERSION.SDK_INT >= 19) {
                    TransitionManager.beginDelayedTransition((ViewGroup) root);
                }
                root.findViewById(R.id.progressSeek).setVisibility(View.GONE);
                nextState = LEARNING;
                break;
            case LEARNING:
                nextState = NOT_STARTED;
                break;
        }

        return nextState;

    }

    /**
     * Package-level accessors for the private values, used by ResetRunnable and LearningRunnable.
     */
    static int getMinValue(ProgressState progressState) {
        return progressState.minValue;
    }

    static int getTargetValue(ProgressState progressState) {
        return progressState.targetValue;
    }

    static void showDialog(final Context context, DialogFragment completeFragment) {
        showCompleteDialog(context, completeFragment);
    }

}
