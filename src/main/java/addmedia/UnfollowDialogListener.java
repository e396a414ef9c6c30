/*
 * Dialog callbacks for the unfollow confirmation: Yes applies the click listener's stored follow
 * state through its adapter, and No does nothing.
 */
package addmedia;

import android.os.Bundle;

import dialogs.AlertListener;

class UnfollowDialogListener implements AlertListener {

    final FollowClickListener clickListener;

    UnfollowDialogListener(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositive(Bundle args) {
        clickListener.adapter.setFollowing(clickListener.user, clickListener.notFollowing);
    }

    @Override
    public void onNegative(Bundle args) {}

}
