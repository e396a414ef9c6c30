/*
 * Handles a debounced tap on the collapsed completed bar by running DONE.transitionToLearning with
 * the root, context, trick and listener held by its ProveLayoutRunnable.
 */
package app.trick;

import android.view.View;

import app.prefs.DebouncedClickListener;

class ProveClickListener extends DebouncedClickListener {
    final ProveLayoutRunnable proveRunnable;

    ProveClickListener(ProveLayoutRunnable proveRunnable) {
        this.proveRunnable = proveRunnable;
    }

    @Override
    public void onClicked(View v) {

        ProgressState.DONE.transitionToLearning(proveRunnable.root, proveRunnable.context, proveRunnable.trick, proveRunnable.progressView);

    }
}
