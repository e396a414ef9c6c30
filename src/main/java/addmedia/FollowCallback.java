/*
 * Reacts to the answer from an alert dialog. On the positive answer it applies the follow change
 * using the values held by the owning click listener; the negative answer does nothing.
 */
package addmedia;

import android.os.Bundle;

import dialogs.AlertListener;

class FollowCallback implements AlertListener {
  final ActivityFollowClickListener outer;

  FollowCallback(ActivityFollowClickListener outer) {
    this.outer = outer;
  }

  @Override
  public void onPositive(Bundle data) {
    ActivityFollowClickListener outer = this.outer;
    UserActivityFragment.ActivityAdapter.applyFollowFor(outer.fragment, outer.activity, outer.notFollowing, outer.user,
        outer.listener, outer.followStyle, outer.followButton, outer.itemId);
  }

  @Override
  public void onNegative(Bundle data) {
  }
}
