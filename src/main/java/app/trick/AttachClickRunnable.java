/*
 * Run after the start prompt has faded in, it wires taps on the experience bar to a
 * StartClickListener. That listener hands the stored root, context, trick and progress listener to
 * NOT_STARTED.advance.
 */
package app.trick;

import android.content.Context;
import android.view.View;

import com.obretia.ride_allinone.R;

import app.databinding.font.Trick;

class AttachClickRunnable implements Runnable {
    final View root;
    final Context context;
    final Trick trick;
    final ProgressListener progressView;

    AttachClickRunnable(View root, Context context, Trick trick, ProgressListener progressView) {
        this.root = root;
        this.context = context;
        this.trick = trick;
        this.progressView = progressView;
    }

    @Override
    public void run() {
        root.findViewById(R.id.experienceBar).setOnClickListener(new StartClickListener(this));
    }
}
