/*
 * Lists the profile menu actions, each with a string resource for its label, and runs the chosen
 * one against a host activity and fragment. performAction switches on the constant and logs an
 * analytics event under the profile category. EDIT_BIO then hands off to Navigator. The other
 * three start an activity for result from the given fragment, so the result returns to that
 * fragment's onActivityResult under request code 1, 2 or 3.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import app.prefs.AppPrefs;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.AccountSettingsActivity;
import com.obretia.ride_allinone.controller.AddMediaActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.ExtendedUser;

public enum ProfileAction {
    EDIT_BIO(R.string.edit_bio),
    CHANGE_AVATAR(R.string.uploadProfilePhoto),
    CHANGE_BACKGROUND(R.string.uploadProfileCover),
    SETTINGS(R.string.settings);
    /**
     * String resource id shown as the menu label; it is public and not final, so callers read it
     * directly.
     */
    public int labelRes;

    ProfileAction(int label) {
        this.labelRes = label;
    }

    /**
     * user supplies the id logged for EDIT_BIO and SETTINGS, and from is the analytics label for
     * the two upload cases. fragment is used directly to start the activity in three of the four
     * cases.
     */
    public void performAction(Activity context, Fragment fragment, ExtendedUser user,
                              String from) {
        switch (this) {
            case EDIT_BIO:
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Bio : Edit : From menu", Long.toString
                        (user.id));
                Navigator.openBioEditor(context, user, fragment);
                break;
            case CHANGE_AVATAR:
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Change avatar : From", from);
                // Request code 1 marks an avatar upload. The same activity is launched for cover
                // uploads and is told apart by the UPLOAD_AVATAR extra and by the request code.
                fragment.startActivityForResult(new Intent(context, AddMediaActivity.class)
                                .putExtra("PROFILE_MEDIA", true)
                                .putExtra("UPLOAD_AVATAR", true),
                        1);
                break;
            case CHANGE_BACKGROUND:
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Change background", AppPrefs
                        .getUidString(context));
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Change background : From", from);
                // Code 2 with UPLOAD_AVATAR false is the cover upload; ProfileFragment treats
                // codes 1 and 2 alike and flags its feed for reset.
                fragment.startActivityForResult(new Intent(context, AddMediaActivity.class)
                                .putExtra("PROFILE_MEDIA", true)
                                .putExtra("UPLOAD_AVATAR", false),
                        2);
                break;
            case SETTINGS:
                Analytics.trackEvent(AnalyticsCategory.PROFILE, "Settings", Long.toString
                        (user.id));
                // Code 3: ProfileFragment finishes and opens ExploreActivity when settings return
                // RESULT_OK.
                fragment.startActivityForResult(new Intent(context, AccountSettingsActivity.class),
                        3);
                break;
        }
    }
}
