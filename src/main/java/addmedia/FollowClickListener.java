/*
 * Handles a tap on a user row's follow icon. On the signed-in user's own row it opens the profile.
 * On any other row it follows at once, or, when the user is already followed, asks for
 * confirmation before unfollowing.
 */
package addmedia;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.User;

import dialogs.AlertDialogFragment;

import app.prefs.DebouncedClickListener;

class FollowClickListener extends DebouncedClickListener {

    final UserListFragment.UserListAdapter adapter;
    final boolean isSelf;
    final User user;
    /**
     * True when the icon was bound for a user not yet followed, so it holds the state to set, not
     * the current one.
     */
    final boolean notFollowing;

    FollowClickListener(UserListFragment.UserListAdapter adapter, boolean isSelf, User user, boolean notFollowing) {
        this.adapter = adapter;
        this.isSelf = isSelf;
        this.user = user;
        this.notFollowing = notFollowing;
    }

    @Override
    public void onClicked(View v) {
        if (isSelf) {
            // Taps do nothing on the row whose user id equals the adapter's listActionId.
            if (adapter.listActionId != user.id) {
                Navigator.openProfile(adapter.activity, user, adapter.fragment);
            }
        } else {
            boolean on = notFollowing;
            if (!on) { //show alert
                FragmentActivity fragmentActivity = (FragmentActivity) adapter.activity;
                // The dialog's listener keeps this click listener and applies notFollowing, which
                // is false here, when Yes is pressed.
                AlertDialogFragment.show(fragmentActivity, fragmentActivity.getString(R.string.yes),
                        fragmentActivity.getString(R.string.no),
                        fragmentActivity.getString(R.string.areYouSureToUnfollow, user.getName()))
                        .setListener(new UnfollowDialogListener(this));
            } else {
                adapter.setFollowing(user, on);
            }
        }
    }

}
