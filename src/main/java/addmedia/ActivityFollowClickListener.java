/*
 * Handles a tap on a follow icon in an activity list once DebouncedClickListener has passed it on.
 * All the data a tap needs is captured in final fields when the listener is built, so a row
 * showing another user needs a new listener. A tap on one's own icon opens the profile. An
 * unfollow goes through a yes/no dialog whose answer FollowCallback receives, and a follow goes
 * straight to UserActivityFragment.ActivityAdapter.applyFollowFor.
 */
package addmedia;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import actions.ItemsListener;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.User;

import dialogs.AlertDialogFragment;

/**
 * Follow icon click. Self opens the own profile with a null user; unfollow asks for confirmation
 * first; follow applies at once.
 */
class ActivityFollowClickListener extends DebouncedClickListener {
  final String label;
  final boolean isSelf;
  final Activity activity;
  final Fragment fragment;
  final boolean notFollowing;
  final User user;
  final ItemsListener listener;
  final boolean followStyle;
  /**
   * Holds the close button passed through bindFollowButton, which is faded out after a
   * favorites-style follow.
   */
  final ImageView followButton;
  final long itemId;

  ActivityFollowClickListener(String label, boolean isSelf, Activity activity, Fragment fragment, boolean notFollowing,
      User user, ItemsListener listener, boolean followStyle, ImageView followButton, long itemId) {
    this.label = label;
    this.isSelf = isSelf;
    this.activity = activity;
    this.fragment = fragment;
    this.notFollowing = notFollowing;
    this.user = user;
    this.listener = listener;
    this.followStyle = followStyle;
    this.followButton = followButton;
    this.itemId = itemId;
  }

  @Override
  public void onClicked(View view) {
    // The analytics event fires only when a label was given, and it fires before every branch
    // below, the self case included.
    if (label != null) {
      Analytics.trackEvent(AnalyticsCategory.NOTIFICATIONS, "Tap : Follow button", label);
    }
    if (isSelf) {
      Navigator.openProfile(activity, null, fragment);
    } else {
      // notFollowing is passed on as the follow flag, so true follows and false unfollows.
      if (!notFollowing) {
        // The cast needs the activity to be a FragmentActivity, and the message reads
        // user.getName(), so user must be non-null on this path.
        AlertDialogFragment.show((FragmentActivity) activity, activity.getString(R.string.yes),
            activity.getString(R.string.no), activity.getString(R.string.areYouSureToUnfollow, user.getName()))
            .setListener(new FollowCallback(this));
      } else {
        // On this branch notFollowing is always true, so this call always follows.
        UserActivityFragment.ActivityAdapter.applyFollowFor(fragment, activity, notFollowing, user,
            listener, followStyle, followButton, itemId);
      }
    }
  }
}
