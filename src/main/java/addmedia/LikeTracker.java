/*
 * Lets the current user delete a comment on a trick, photo or video. track first checks rights
 * against the uid stored in AppPrefs and then shows a yes/no dialog. Only the positive answer
 * builds the endpoint and hands it to the presenter.
 */
package addmedia;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Comment;

import app.prefs.AppPrefs;
import dialogs.AlertDialogFragment;
import dialogs.AlertListener;
import requests.ApiUrls;
import requests.Presenter;

/**
 * Handles a tap on a comment: its author, or the owner of the post, is asked whether to delete it,
 * and the DELETE reply comes back to the screen under the tag DELETE_COMMENT.
 */
public final class LikeTracker {

    /**
     * What the comments belong to; a photo's or video's comments live under user_content.
     */
    public enum MediaKind {
        PHOTOS, VIDEOS, TRICKS
    }

    private LikeTracker() {
    }

    public static void track(final Comment comment, FragmentActivity activity, final MediaKind kind, final long mediaId,
                             final Presenter presenter, long ownerId) {
        long uid = AppPrefs.getUid(activity);
        // Removed comments are ignored. Otherwise the author may delete, or the post owner when
        // ownerId is nonzero. With uid 5: author 5 passes, author 7 with owner 5 passes, and
        // author 7 with owner 0 returns.
        if (comment.isRemoved() || (comment.user.id != uid && (ownerId == 0 || ownerId != uid))) {
            return;
        }
        AlertDialogFragment dialog = AlertDialogFragment.show(activity, activity.getString(R.string.yes), activity.getString(R.string.no),
                activity.getString(R.string.areYouSureToDelete, activity.getString(R.string.commentSmall)));
        dialog.setListener(new AlertListener() {
            @Override
            public void onPositive(Bundle args) {
                // tricks/{id}/comments/{c} or user_content/{photos|videos}/{id}/comments/{c}
                android.net.Uri.Builder url = ApiUrls.baseUriBuilder();
                if (kind != MediaKind.TRICKS) {
                    url.appendPath("user_content");
                }
                // Locale.US keeps the lowercased enum name the same on every device locale. VIDEOS
                // with media 12 and comment 34 gives user_content/videos/12/comments/34.
                url.appendPath(kind.name().toLowerCase(java.util.Locale.US)).appendPath(Long.toString(mediaId))
                        .appendPath("comments").appendPath(Long.toString(comment.id));
                presenter.requestDelete("DELETE_COMMENT", url.toString());
            }

            @Override
            public void onNegative(Bundle args) {
            }
        });
    }
}
