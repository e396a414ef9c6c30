/*
 * Robolectric tests of a post's menu in the trending feed, with the account signed in against a
 * StandInServer before ExploreActivity is built. The menu helper opens the menu through
 * DetailsAdapter.showMenu and reads the menu labels from the dialog's "ITEMS" argument. pick
 * clicks a label by its position in that list. Edit tests build MediaEditActivity directly from
 * the intent the menu started. They then hand its result back to the explore activity and pause
 * and resume it, so the feed shows the change. Waiting and service lookup reuse await and
 * nextService from MediaJobsTest.
 */
package app.explore;

import static addmedia.MediaJobsTest.await;
import static addmedia.MediaJobsTest.nextService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import addmedia.FeedFragment;
import addmedia.FeedJobsTest;

import app.prefs.AppPrefs;
import app.trick.SportListFragment;

import backend.StandInServer;

import dialogs.AlertDialogFragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.MediaEditActivity;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.controller.sport.WSCSportListActivity;
import com.obretia.ride_allinone.model.Explorable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19, 20 and 22: a post's menu edits, deletes (owner only) and shares it. Signed in as Maria, who owns posts 1 and 2. */
@RunWith(RobolectricTestRunner.class)
public class PostMenuJobsTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ExploreActivity> controller;
    private FeedFragment feed;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        // Signing in happens before the activity is built, so the activity starts already signed
        // in.
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"vk-maria\"}"), app);
        controller = Robolectric.buildActivity(ExploreActivity.class).setup();
        feed = FeedJobsTest.openTrending(controller.get());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /**
     * Returns the first feed post whose owner id does, or does not, match the signed-in uid,
     * depending on own. It throws an AssertionError when no post fits.
     */
    private Explorable post(boolean own) {
        for (Explorable e : feed.adapter.getItems()) {
            if ((e.getOwner().id == AppPrefs.getUid(app)) == own) return e;
        }
        throw new AssertionError("no such post");
    }

    /** Opens the post's menu and returns its labels. */
    private List<String> menu(Explorable e) {
        // The main looper is idled after showing the menu, so the dialog fragment is committed and
        // can be found by its tag.
        DetailsAdapter.showMenu(e, feed, false, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The labels come from the dialog's arguments, not from its rendered rows.
        return ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("LIST_DIALOG"))
                .getArguments().getStringArrayList("ITEMS");
    }

    private void pick(String label, List<String> labels) {
        DialogFragment list = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("LIST_DIALOG");
        ((AlertDialog) list.getDialog()).getListView().performItemClick(null, labels.indexOf(label), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MediaEditActivity edit(Explorable e) {
        return Robolectric.buildActivity(MediaEditActivity.class, new Intent(app, MediaEditActivity.class).putExtra("EXPLORABLE", e)).setup().get();
    }

    @Test
    public void editSavesThePostAndAFieldErrorIsShown() throws Exception {
        Explorable mine = post(true);
        pick(app.getString(R.string.edit), menu(mine));
        // Choosing edit must start MediaEditActivity for a result. The intent is kept so that
        // result can be delivered back to the explore activity later.
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaEditActivity.class.getName(), started.getComponent().getClassName());

        // A write and read through a Parcel produces a separate object, so setting tricks on it
        // leaves the feed's post untouched.
        Parcel copy = Parcel.obtain();
        copy.writeParcelable(mine, 0);
        copy.setDataPosition(0);
        Explorable badTricks = copy.readParcelable(Explorable.class.getClassLoader());
        // Trick id 999 is expected to be rejected. Then the trickNotFoud toast shows and the
        // editor stays open.
        badTricks.setTricks(new ArrayList<>(Collections.singletonList(999L)));
        MediaEditActivity rejected = edit(badTricks);
        rejected.findViewById(R.id.submitEditComment).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.trickNotFoud), ShadowToast.getTextOfLatestToast());
        assertFalse(rejected.isFinishing());

        MediaEditActivity editor = edit(started.getParcelableExtra("EXPLORABLE"));
        EditText comment = editor.findViewById(R.id.editCommentEt);
        // The comment field must open prefilled with the post's getEditDeadline value.
        assertEquals(mine.getEditDeadline(), comment.getText().toString());
        ImageView preview = editor.findViewById(R.id.editPostImage); // the post's picture, cropped to the preview, not the placeholder
        // The preview counts as loaded only when its drawable's height equals the view's height,
        // which a placeholder of a different size would not match.
        await(() -> preview.getDrawable() != null && preview.getDrawable().getIntrinsicHeight() == preview.getHeight());
        assertEquals(preview.getHeight(), preview.getDrawable().getIntrinsicHeight());
        comment.setText("Edited #kickflip");
        editor.findViewById(R.id.submitEditComment).performClick();
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is delivered as if returned from startActivityForResult. Pause and
        // resume then let the feed take up the edit.
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.pause().resume();
        assertEquals("Edited #kickflip", post(true).getEditDeadline());
    }

    @Test
    public void aVideosNewSportReachesItsCard() throws Exception {
        // Runs the UpdateService that the activity started, before the video is picked.
        Robolectric.buildIntentService(UpdateService.class, nextService(UpdateService.class)).create().handleIntent();
        Explorable video = null;
        for (Explorable e : feed.adapter.getItems()) {
            // This keeps the last own post that is not a staff pick.
            if (e.getOwner().id == AppPrefs.getUid(app) && !e.isStaffPick()) video = e;
        }
        // The value checked here is "1" before the sport change, and "2" after it.
        assertEquals("1", video.getShareUrl());
        assertFalse(video.getTricks().isEmpty());
        pick(app.getString(R.string.edit), menu(video));
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        MediaEditActivity editor = edit(started.getParcelableExtra("EXPLORABLE"));
        editor.findViewById(R.id.disciplineHint).performClick();
        Intent pickSport = shadowOf(editor).getNextStartedActivityForResult().intent;
        WSCSportListActivity sports = Robolectric.buildActivity(WSCSportListActivity.class, pickSport).setup().get();
        SportListFragment sportList = (SportListFragment) sports.getSupportFragmentManager().findFragmentByTag("DISCIPLINES_FRAGMENT");
        // The wait ends only once the sport list shows more than one row.
        await(() -> sportList.getListView().getAdapter() != null && sportList.getListView().getAdapter().getCount() > 1);
        ListView list = sportList.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are built fresh through the adapter, and every row whose term reads BMX is
            // clicked.
            if ("BMX".equals(((TextView) row.findViewById(R.id.term)).getText().toString())) row.performClick();
        }
        // The sport list's result code and intent are handed to the editor, as if it had received
        // them itself.
        shadowOf(editor).receiveResult(pickSport, shadowOf(sports).getResultCode(), shadowOf(sports).getResultIntent());
        editor.findViewById(R.id.submitEditComment).performClick();
        await(editor::isFinishing);
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        controller.pause().resume();
        // The check uses the reference taken before the edit, so the feed's existing object must
        // have been updated in place.
        assertEquals("2", video.getShareUrl());
        assertTrue(video.getTricks().isEmpty()); // the old sport's tricks went with it
    }

    @Test
    public void onlyTheOwnerMayDeleteAndADeleteRemovesThePost() throws Exception {
        // Another user's post must offer complain, but not edit or delete.
        List<String> others = menu(post(false));
        assertFalse(others.contains(app.getString(R.string.edit)));
        assertFalse(others.contains(app.getString(R.string.delete)));
        assertTrue(others.contains(app.getString(R.string.complain)));

        Explorable mine = post(true);
        List<String> own = menu(mine);
        assertTrue(own.contains(app.getString(R.string.edit)));
        assertFalse(own.contains(app.getString(R.string.complain)));
        // The feed size is taken before the delete, so the wait below can detect the removal.
        int count = feed.adapter.getItems().size();
        pick(app.getString(R.string.delete), own);
        DialogFragment confirm = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // The last alert dialog fragment in the manager is taken as the confirmation dialog.
            if (f instanceof AlertDialogFragment) confirm = (DialogFragment) f;
        }
        assertNotNull(confirm);
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> feed.adapter.getItems().size() < count);
        assertEquals(count - 1, feed.adapter.getItems().size());
        // contains relies on Explorable's equals to tell whether the deleted post is gone.
        assertFalse(feed.adapter.getItems().contains(mine));
    }

    @Test
    public void shareOpensTheShareSheetWithThePostsLink() throws Exception {
        Explorable other = post(false);
        pick(app.getString(R.string.sharethis), menu(other));
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected link is the server base URL, then "/p/photo/" or "/p/video/", then the
        // media id. For example, a non-staff-pick with id 5 gives the base URL followed by
        // "/p/video/5".
        assertEquals(server.baseUrl() + "/p/" + (other.isStaffPick() ? "photo/" : "video/") + other.getMediaId(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
