/*
 * Shows a yes/no alert asking whether to delete the video, and passes a RemoveVideoDialogListener
 * that reads this listener's fragment and view back when the user confirms.
 */
package app.tips;

import android.view.View;

import com.obretia.ride_allinone.R;

import dialogs.AlertDialogFragment;

import app.prefs.DebouncedClickListener;

class DeleteVideoClickListener extends DebouncedClickListener {
    /**
     * Both fields are package-visible so that RemoveVideoDialogListener can reset this fragment
     * and redraw into this view.
     */
    final TipAddFragment fragment;
    final View view;

    DeleteVideoClickListener(final TipAddFragment.UploadState state, final TipAddFragment fragment, final View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onClicked(View v) {
        AlertDialogFragment.show(this.fragment.getActivity(),
                this.fragment.getActivity().getString(R.string.yes),
                this.fragment.getActivity().getString(R.string.no),
                this.fragment.getActivity().getString(R.string.areYouSureToDeleteVideo)
        ).setListener(new RemoveVideoDialogListener(this));
    }
}
