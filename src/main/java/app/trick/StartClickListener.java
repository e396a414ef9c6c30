/*
 * Starts learning when the experience bar is tapped after showStart, calling NOT_STARTED.advance,
 * which animates the learning layout and returns LEARNING.
 */
package app.trick;

import android.view.View;

import app.prefs.DebouncedClickListener;

class StartClickListener extends DebouncedClickListener {
    final AttachClickRunnable attachClickRunnable;

    StartClickListener(AttachClickRunnable attachClickRunnable) {
        this.attachClickRunnable = attachClickRunnable;
    }

    @Override
    public void onClicked(View v) {

        ProgressState.NOT_STARTED.advance(attachClickRunnable.root, attachClickRunnable.context, attachClickRunnable.trick, attachClickRunnable.progressView);
    }
}
