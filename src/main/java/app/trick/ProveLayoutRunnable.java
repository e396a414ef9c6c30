/*
 * Collapses the experience bar into its completed form once showCompletionAnimation's delay has
 * passed. The bar and start layout shrink to the progressBarHeight dimension, the done marker is
 * centred in them, and the proveHolder view is re-anchored beside the bar. A tap on the bar then
 * goes to ProveClickListener, which undoes this layout through DONE.transitionToLearning.
 */
package app.trick;

import android.content.Context;
import android.os.Build;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obretia.ride_allinone.R;

import app.databinding.font.Trick;
import app.prefs.AppUtils;

class ProveLayoutRunnable implements Runnable {
    final ViewGroup group;
    final Context context;
    final TextView learningText;
    final View startLayout;
    final View doneBlack;
    final View root;
    final Trick trick;
    final ProgressListener progressView;
    final boolean animate;

    ProveLayoutRunnable(ProgressState progressState, ViewGroup group, Context context, TextView learningText, View startLayout, View doneBlack, View root, Trick trick, ProgressListener progressView, boolean animate) {
        this.group = group;
        this.context = context;
        this.learningText = learningText;
        this.startLayout = startLayout;
        this.doneBlack = doneBlack;
        this.root = root;
        this.trick = trick;
        this.progressView = progressView;
        this.animate = animate;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) group.getLayoutParams();

        // LEFT_OF is set to 0 here, while transitionToLearning sets it to proveHolder's id, so the
        // two layouts toggle this anchor.
        AppUtils.addRelativeRule(RelativeLayout.LEFT_OF, layoutParams, 0);
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.progressBarHeight);
        group.setLayoutParams(layoutParams);

        learningText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams sParams = (RelativeLayout.LayoutParams) startLayout.getLayoutParams();
        sParams.width = context.getResources().getDimensionPixelSize(R.dimen.progressBarHeight);
        startLayout.setLayoutParams(sParams);

        RelativeLayout.LayoutParams wlParams = (RelativeLayout.LayoutParams) doneBlack.getLayoutParams();
        AppUtils.addRelativeRule(RelativeLayout.ALIGN_PARENT_RIGHT, wlParams, 0);


        // Moves the done marker from the right edge to the centre; transitionToLearning reverses
        // both rules.
        wlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        View forApi18 = root.findViewById(R.id.proveHolder);
        RelativeLayout.LayoutParams fApi18Params = (RelativeLayout.LayoutParams) forApi18.getLayoutParams();

        // New params keep only proveHolder's size, discarding earlier rules and margins such as
        // the ALIGN_PARENT_RIGHT set by transitionToLearning.
        RelativeLayout.LayoutParams appParams = new RelativeLayout.LayoutParams(fApi18Params.width, fApi18Params.height);
        appParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.experienceBar);
        appParams.addRule(RelativeLayout.ALIGN_TOP, R.id.experienceBar);
        // Left margin = provePadding + progressBarHeight + trickInternalPaddingHorizontal, placing
        // proveHolder just right of the square bar; transitionToLearning later subtracts the last
        // two.
        appParams.setMargins(context.getResources().getDimensionPixelSize(R.dimen.provePadding) + context.getResources().getDimensionPixelSize(R.dimen.progressBarHeight) + context.getResources().getDimensionPixelSize(R.dimen.trickInternalPaddingHorizontal), appParams.topMargin, appParams.rightMargin, appParams.bottomMargin);
        forApi18.setLayoutParams(appParams);

        group.setOnClickListener(new ProveClickListener(this));
        // Root is cast to ViewGroup, so it must be one; when not animated, the layout applies
        // without a transition.
        if (animate && Build.VERSION.SDK_INT >= 19) {
            TransitionManager.beginDelayedTransition((ViewGroup) root);
        }
        root.findViewById(R.id.progressSeek).setVisibility(View.GONE);
    }
}
