/*
 * Reveals the learning label that LearningRunnable positioned, first zeroing its alpha when the
 * fade will run so the label does not appear fully opaque.
 */
package app.trick;

import android.os.Build;
import android.view.View;

class LearningShowRunnable implements Runnable {
    final LearningRunnable learningRunnable;

    LearningShowRunnable(LearningRunnable learningRunnable) {
        this.learningRunnable = learningRunnable;
    }

    @Override
    public void run() {

        if (learningRunnable.animate && Build.VERSION.SDK_INT >= 19) {
            learningRunnable.learningText.setAlpha(0);
        }
        learningRunnable.learningText.setVisibility(View.VISIBLE);
    }
}
