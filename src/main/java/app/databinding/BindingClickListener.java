/*
 * Lets one binding serve several clickable views with a single method. Each listener carries a
 * fixed source id, and the binding's _internalCallbackOnClick switches on that id to choose the
 * action.
 */
package app.databinding;

import android.view.View;

/** The data-binding generator's click listener: hands a click to its binding with the view's source id. */
public final class BindingClickListener implements View.OnClickListener {
    final Listener mListener;
    final int mSourceId;

    public BindingClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
