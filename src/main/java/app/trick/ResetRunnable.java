/*
 * Finishes the move from the completed bar back to the start prompt, 500 ms after
 * transitionToLearning began it. It fades the prompt in, makes the next bar tap start learning
 * again, logs a reset and pushes the state's minimum to the progress listener.
 */
package app.trick;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.databinding.font.Trick;

class ResetRunnable implements Runnable {
    final ProgressState progressState;
    final View startLearning;
    final ViewGroup group;
    final View root;
    final Context context;
    final Trick trick;
    final ProgressListener progressView;

    ResetRunnable(ProgressState progressState, View startLearning, ViewGroup group, View root, Context context, Trick trick, ProgressListener progressView) {
        this.progressState = progressState;
        this.startLearning = startLearning;
        this.group = group;
        this.root = root;
        this.context = context;
        this.trick = trick;
        this.progressView = progressView;
    }

    @Override
    public void run() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(startLearning, "alpha", 0f, 1f);
        anim.setDuration(250);
        anim.start();

        group.setOnClickListener(new ResetClickListener(this));

        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Reset", Analytics.formatTrick(trick));

        // progressState is DONE here, and its minimum of 0 maps back to NOT_STARTED through
        // fromProgress.
        progressView.updateProgress(ProgressState.getMinValue(progressState));
    }
}
