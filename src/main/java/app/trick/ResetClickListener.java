/*
 * Restarts learning on tap after a reset by calling NOT_STARTED.advance with the root, context,
 * trick and listener kept by ResetRunnable.
 */
package app.trick;

import android.view.View;

import app.prefs.DebouncedClickListener;

class ResetClickListener extends DebouncedClickListener {
    final ResetRunnable resetRunnable;

    ResetClickListener(ResetRunnable resetRunnable) {
        this.resetRunnable = resetRunnable;
    }

    @Override
    public void onClicked(View v) {

        ProgressState.NOT_STARTED.advance(resetRunnable.root, resetRunnable.context, resetRunnable.trick, resetRunnable.progressView);
    }
}
