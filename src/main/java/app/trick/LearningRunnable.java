/*
 * Lays out and animates the in-progress state of the experience bar once
 * ProgressState.startLearningAnimation has reset its views. It pins the circle holder and cancel
 * view to the right, gives the start layout a width derived through TrickFragment, and schedules
 * LearningShowRunnable to reveal the label after 200 ms. When animate is set on API 19 or higher,
 * the label fades, slides and stretches in while the circle rotates and the bar's layout change is
 * transitioned. A final delayed step shows the seek view and, for a user-started run, reports the
 * start and pushes the state's target value to the progress listener.
 */
package app.trick;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obretia.ride_allinone.R;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.databinding.font.Trick;
import app.prefs.AppUtils;

class LearningRunnable implements Runnable {
    /**
     * State whose startLearningAnimation created this runnable; applyProgress reports its target
     * value, e.g. NOT_STARTED gives 10.
     */
    final ProgressState progressState;
    final View startLayout;
    final TextView learningText;
    /**
     * True when learning was started through advance, false when a saved stage is restored through
     * showState; LearningShowRunnable also reads it.
     */
    final boolean animate;
    final Animation animation;
    final View circle;
    final ViewGroup group;
    final Context context;
    final ViewGroup.LayoutParams layoutParams;
    final View root;
    final Trick trick;
    final ProgressListener progressView;

    LearningRunnable(ProgressState progressState, View startLayout, TextView learningText, boolean animate, Animation animation, View circle, ViewGroup group, Context context, ViewGroup.LayoutParams layoutParams, View root, Trick trick, ProgressListener progressView) {
        this.progressState = progressState;
        this.startLayout = startLayout;
        this.learningText = learningText;
        this.animate = animate;
        this.animation = animation;
        this.circle = circle;
        this.group = group;
        this.context = context;
        this.layoutParams = layoutParams;
        this.root = root;
        this.trick = trick;
        this.progressView = progressView;
    }

    @Override
    public void run() {
        View cancel = startLayout.findViewById(R.id.learningCancel);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) startLayout.findViewById(R.id.circleHolder).getLayoutParams();
        AppUtils.addRelativeRule(RelativeLayout.ALIGN_PARENT_RIGHT, layoutParams1, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) cancel.getLayoutParams();
        AppUtils.addRelativeRule(RelativeLayout.ALIGN_PARENT_RIGHT, params2, RelativeLayout.TRUE);
        learningText.postDelayed(new LearningShowRunnable(this), 200);

        if (animate && Build.VERSION.SDK_INT >= 19) {
            ObjectAnimator fade = ObjectAnimator.ofFloat(learningText, "alpha", 0f, 1f);
            fade.setInterpolator(new AccelerateInterpolator());
            fade.setDuration(200);
            // The label fade waits half the circle animation's duration, while the slide and
            // stretch start at once.
            fade.setStartDelay(animation.getDuration() / 2);

            // Animates the view's left edge from -100 to 0 pixels for the slide-in.
            ObjectAnimator anim = ObjectAnimator.ofInt(learningText, "Left", -100, 0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(200);

            ObjectAnimator animX = ObjectAnimator.ofFloat(learningText, "scaleX", 0.5f, 1f);
            animX.setDuration(200);
            animX.setInterpolator(new DecelerateInterpolator());
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(fade).with(anim).with(animX);
            animSet.start();


            circle.startAnimation(animation);


            // Begun before the width change below, so that change is transitioned rather than
            // applied in one step.
            TransitionManager.beginDelayedTransition(group);
        }

        int width = TrickFragment.computeBarWidth(context);

        // Mutates the start layout's own params captured in startLearningAnimation; they are
        // applied further down with setLayoutParams.
        layoutParams.width = TrickFragment.computeWhiteBarOffset(width, context.getResources());

        View whiteLine = group.findViewById(R.id.experienceDone);
        whiteLine.setVisibility(View.VISIBLE);

        startLayout.setLayoutParams(layoutParams);

        final View progressSeek = root.findViewById(R.id.progressSeek);

        // Waits the full circle animation plus 300 ms, so the seek view and progress update follow
        // the bar's layout change.
        root.postDelayed(() -> {

            applyProgress(progressSeek, animate, trick, progressView);
        }, animation.getDuration() + 300);
    }

    private void applyProgress(View progressSeek, boolean showWhite, Trick trick, ProgressListener progressView) {
        if (progressSeek != null)
            progressSeek.setVisibility(View.VISIBLE);

        if (showWhite) {

            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Start", Analytics.formatTrick(trick));

            // For a run begun from NOT_STARTED this reports 10, which fromProgress later reads as
            // LEARNING because it lies between 0 and 100.
            progressView.updateProgress(ProgressState.getTargetValue(progressState));
        }
    }


}
