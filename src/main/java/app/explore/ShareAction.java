/*
 * Runs one action from a post's menu against the post and the screen's callbacks, which supply the
 * activity. Share and complain start system or service intents, and edit opens MediaEditActivity
 * for a result. Delete only hands the post and its media URL back to the callbacks.
 */
package app.explore;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.profile.ProfileFragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.MediaEditActivity;
import com.obretia.ride_allinone.controller.service.ComplaintService;
import com.obretia.ride_allinone.model.Explorable;

import actions.ExplorableAdapter;

/**
 * Items of a post's menu; labelResId is the text shown in the picker. DetailsAdapter.showMenu
 * offers EDIT and DELETE to the owner only and COMPLAIN to others.
 */
public enum ShareAction {
    SHARE(R.string.sharethis),
    EDIT(R.string.edit),
    DELETE(R.string.delete),
    COMPLAIN(R.string.complain);

    public final int labelResId;

    ShareAction(int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * DELETE hands the post's address to the callbacks, which confirm and send the request.
     */
    public void perform(ExplorableAdapter.Callbacks callbacks, Explorable explorable, boolean profileEnabled, boolean forceImgEdit) {
        Activity activity = callbacks.getSettings();
        switch (this) {
            case SHARE:
                share(activity, explorable);
                break;
            case EDIT:
                // Result code 100 carries the edited post back as EXPLORABLE: to ProfileFragment,
                // else to ExploreActivity.onActivityResult.
                Intent intent = new Intent(activity, MediaEditActivity.class).putExtra("EXPLORABLE", explorable);
                Fragment fragment = DetailsAdapter.asFragment(callbacks);
                // Starting from the fragment makes the result arrive in the fragment's
                // onActivityResult instead of only the activity's.
                if (fragment instanceof ProfileFragment) {
                    fragment.startActivityForResult(intent, 100);
                } else {
                    activity.startActivityForResult(intent, 100);
                }
                break;
            case DELETE:
                callbacks.onItemAction(ExplorableAdapter.getMediaUrl(explorable), explorable);
                break;
            case COMPLAIN:
                // The complaint goes to ComplaintService as a started service, so no result comes
                // back to this screen.
                activity.startService(new Intent(activity, ComplaintService.class)
                        .putExtra("IS_PHOTO", explorable.isStaffPick())
                        .putExtra("OBJECT_ID", explorable.getMediaId()));
                break;
        }
    }

    /**
     * Opens the share sheet with the post's share_url (held by the model under getDiscipline).
     */
    public void share(Activity activity, Explorable explorable) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, explorable.getDiscipline());
        // A chooser asks for the target app each time and is titled by the shareWay string; the
        // plain-text type offers any app that accepts text.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.shareWay)));
    }
}
