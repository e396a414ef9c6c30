/*
 * On confirmation, clears the fragment's video, sets its upload state to NOT_STARTED and redraws
 * the video section through that state's bindVideoSection; declining does nothing.
 */
package app.tips;

import android.os.Bundle;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import dialogs.AlertListener;

class RemoveVideoDialogListener implements AlertListener {
    final DeleteVideoClickListener owner;

    RemoveVideoDialogListener(DeleteVideoClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(Bundle resultBundle) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Remove video", "");
        TipAddFragment.setVideo(this.owner.fragment, null);
        TipAddFragment.setState(this.owner.fragment, TipAddFragment.UploadState.NOT_STARTED);
        // getState reads back the state that was just set, so the add-video prompt is drawn into
        // the owner's view.
        TipAddFragment.getState(this.owner.fragment).bindVideoSection(this.owner.fragment, this.owner.view);
    }

    @Override
    public void onNegative(Bundle resultBundle) {
    }
}
