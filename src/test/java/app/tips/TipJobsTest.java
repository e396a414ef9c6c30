/*
 * Runs tip scenarios end to end against a StandInServer. Before each test the app is marked
 * debuggable and set to English, a sign-in is posted to oauth/authenticate and saved as the
 * profile, ExploreActivity is launched and UpdateService is run. Screens are driven by clicks, and
 * each wait polls through MediaJobsTest.await until a resumed fragment or a text shows up.
 * started() and runService() take queued service intents and run them on the test thread, answer()
 * plays the editor activities a form opens, and http() reads and writes server state directly
 * using the saved access token. The server's answers are checked alongside what the screens show.
 */
package app.tips;

import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.prefs.AppPrefs;
import app.prefs.TrickRepository;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.controller.VideoActivity;
import com.obretia.ride_allinone.controller.service.TrickTipGetService;
import com.obretia.ride_allinone.controller.service.TrickTipLikeService;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.controller.service.UploadService;
import com.obretia.ride_allinone.model.Tip;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 33-35 (tips read and rated; written with a video, published, edited, deleted; a tip video plays) and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class TipJobsTest {
    /**
     * The trick id and the seeded rider id used for list requests and server paths.
     */
    static final long OLLIE = 101, SEED_AUTHOR = 2;
    StandInServer server;
    ActivityController<ExploreActivity> controller;
    ExploreActivity explore;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        // The sign-in response is stored as the profile, and http() later reads its access token
        // back from AppPrefs.
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"tip-jobs\"}"),
                RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(ExploreActivity.class).setup();
        explore = controller.get();
        // Syncs the catalogue before any tip screen opens; newTip() reads the trick's translation
        // from what was synced.
        runService(UpdateService.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    static Intent started(Class<?> type) {
        // Pops started-service intents and throws away any whose component differs, stopping at
        // the first match. Intents it discards are gone, so a later lookup can't find them. If the
        // queue runs empty the assertion fails.
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !type.getName().equals(started.getComponent().getClassName())) { }
        assertNotNull(type.getSimpleName() + " not started", started);
        return started;
    }

    void runService(Class<?> type) {
        // handleIntent runs the service's work synchronously on the test thread, so its effects
        // are complete when this returns.
        Robolectric.buildIntentService((Class) type, started(type)).create().handleIntent();
    }

    <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        // The condition keeps the fragment it found, so that fragment can be returned once the
        // wait ends.
        await(() -> (found[0] = find(explore.getSupportFragmentManager(), type)) != null);
        assertNotNull(type.getSimpleName() + " not shown", found[0]);
        return type.cast(found[0]);
    }

    static Fragment find(FragmentManager fm, Class<?> type) {
        Fragment last = null;
        for (Fragment f : fm.getFragments()) {
            // Only top-level fragments that are resumed and have a view count. The last match in
            // getFragments order wins, so the most recently shown instance is the one returned.
            if (type.isInstance(f) && f.isResumed() && f.getView() != null) last = f;
        }
        return last;
    }

    String http(String method, String path, String type, String body) throws Exception {
        // Addresses shown on screen are already absolute and are used as they are; relative paths
        // are joined to the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : server.baseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Access-Token", AppPrefs.getAccessToken(explore));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        // The "\A" delimiter makes the whole stream one token, and an empty body gives "". On a
        // status of 400 or above, getInputStream throws, so the calling test fails.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) { return in.hasNext() ? in.next() : ""; }
    }

    /** Posts a video file as the upload page's form (field "video") does. */
    String sendVideo(String url) throws Exception {
        // The boundary "b" in the Content-Type must match the "--b" part markers, and "--b--"
        // closes the body. The server gets a file part named "video".
        return http("POST", url, "multipart/form-data; boundary=b", "--b\r\nContent-Disposition: form-data; name=\"video\"; filename=\"tip.mp4\"\r\n"
                + "Content-Type: video/mp4\r\n\r\nnot really an mp4\r\n--b--\r\n");
    }

    /** Taps a form row that opens an editor activity, lets that activity answer and hands its result back. */
    void answer(View row, Consumer<Activity> user) {
        row.performClick();
        // The row's click must have started an activity for result, or this dereferences null.
        Intent asked = shadowOf(explore).getNextStartedActivityForResult().intent;
        // The editor is built from the very intent it was started with, so it sees its extras.
        // Whatever result code and intent it sets are fed back to explore as the answer to that
        // request.
        Activity editor = Robolectric.buildActivity((Class<? extends Activity>) classOf(asked), asked).setup().get();
        user.accept(editor);
        shadowOf(explore).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    static Class<?> classOf(Intent intent) {
        // A class that is missing becomes an AssertionError, so the test fails rather than
        // erroring.
        try { return Class.forName(intent.getComponent().getClassName()); } catch (ClassNotFoundException e) { throw new AssertionError(e); }
    }

    static void type(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.textEditorField)).setText(text);
        // Typing alone does nothing; the Done menu item is what makes the editor return the text.
        shadowOf(editor).clickMenuItem(R.id.wscMenuDone);
    }

    /** Taps a control the way a finger can: it must be shown and have a size. */
    public static void tap(View control) {
        // Idles first so that pending layout and visibility changes apply before the size check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        control.performClick();
    }

    static void choose(int item) {
        shadowOf(Looper.getMainLooper()).idle();
        // Callers pass an enum ordinal, so the dialog's items must be in the same order as
        // TipAction.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    ListView tipList(long id, boolean trick) throws InterruptedException {
        Navigator.openTipsList(explore, null, id, 1, trick, "Ollie");
        ListView list = shown(TipListFragment.class).getListView();
        // A trick's list also ends with the "add tip" footer, so it waits for more than one row; a
        // rider's list waits for at least one.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > (trick ? 1 : 0));
        return list;
    }

    @Test
    public void tipsOfATrickAndOfARiderAreReadAndATipIsRatedHelpful() throws Exception {
        ListView riderTips = tipList(SEED_AUTHOR, false);
        assertEquals(1, riderTips.getAdapter().getCount());
        ListView trickTips = tipList(OLLIE, true);
        assertEquals(2, trickTips.getAdapter().getCount()); // the seed tip and the "add tip" footer
        trickTips.getAdapter().getView(0, null, trickTips).performClick();
        TipFragment tip = shown(TipFragment.class);
        TextView description = tip.getView().findViewById(R.id.tipMainDescription);
        assertEquals("Ollie in three steps", description.getText().toString());
        tap(tip.getView().findViewById(R.id.tipMainHelpfulYes));
        // Order matters: the like is sent first, then the tip is loaded again, so the reload
        // already includes the new count.
        runService(TrickTipLikeService.class);
        runService(TrickTipGetService.class);
        long tipId = ((Tip) trickTips.getAdapter().getItem(0)).id;
        // Checks the count on the server, separately from what the screen shows.
        assertEquals(1, new JSONObject(http("GET", "tricks/" + OLLIE + "/tips/" + tipId, null, null)).getInt("like_count"));
        TextView likes = tip.getView().findViewById(R.id.tipMainLikes);
        // The screen updates only after the reloaded tip is delivered, so the test waits for the
        // text.
        await(() -> "1".equals(likes.getText().toString()));
        assertEquals("1", likes.getText().toString());
        assertTrue(tip.getView().findViewById(R.id.tipMainThankYou).isShown());
    }

    @Test
    public void aTipWithAVideoFromAComputerIsPublishedEditedAndDeleted() throws Exception {
        ListView list = tipList(OLLIE, true);
        list.getAdapter().getView(1, null, list).performClick(); // the "add tip" footer
        TipAddFragment form = shown(TipAddFragment.class);
        View v = form.getView();
        // The picker's row index is taken from the Language enum, so the list order must match
        // that enum.
        answer(v.findViewById(R.id.tipAddLanguageContainer), picker -> ((ListView) picker.findViewById(R.id.list))
                .performItemClick(null, Language.ENGLISH.ordinal(), 0));
        answer(v.findViewById(R.id.tipAddDescriptionContainer), editor -> type(editor, "Pop, then slide"));
        // The first child of the steps container is the first step row.
        answer(((ViewGroup) v.findViewById(R.id.tipAddContainer)).getChildAt(0), editor -> type(editor, "Snap the tail"));

        v.findViewById(R.id.tipAddVideo).performClick();
        shown(VideoSourceFragment.class).getView().findViewById(R.id.tipVideoFromAComputerLayout).performClick();
        TextView address = shown(TipUploadComputerFragment.class).getView().findViewById(R.id.tipUploadComputerUrl);
        // The upload address is filled in asynchronously, so the test waits until it reads as a
        // URL.
        await(() -> address.getText().toString().startsWith("http"));
        sendVideo(address.getText().toString()); // on the computer
        explore.onBackPressed();
        // The form is looked up again after going back, since the view it shows then may be a
        // different one.
        v = shown(TipAddFragment.class).getView();
        TextView videoState = v.findViewById(R.id.tipAddVideoSuccessfullyUploadedText);
        await(() -> explore.getString(R.string.videoIsSuccessfullyUploaded).equals(videoState.getText().toString()));
        assertEquals(explore.getString(R.string.videoIsSuccessfullyUploaded), videoState.getText().toString());

        v.findViewById(R.id.tipAddPublish).performClick();
        await(() -> find(explore.getSupportFragmentManager(), TipAddFragment.class) == null);
        // The first result is taken as the tip just published; each field sent through the form is
        // then checked on the server.
        JSONObject mine = new JSONObject(http("GET", "tricks/" + OLLIE + "/tips", null, null)).getJSONArray("results").getJSONObject(0);
        assertEquals("Pop, then slide", mine.getString("description"));
        assertEquals("Snap the tail", mine.getJSONArray("steps").getJSONObject(0).getString("description"));
        assertEquals(1, mine.getJSONArray("videos").length());

        ListView again = tipList(OLLIE, true);
        again.getAdapter().getView(0, null, again).performClick();
        TipFragment tip = shown(TipFragment.class);
        // The options menu is opened on the newly opened tip, and EDIT is chosen by its ordinal.
        tap(tip.getView().findViewById(R.id.tipMainOptionsButton));
        choose(TipFragment.TipAction.EDIT.ordinal());
        TipAddFragment edit = shown(TipAddFragment.class);
        answer(edit.getView().findViewById(R.id.tipAddDescriptionContainer), editor -> type(editor, "Pop hard, then slide"));
        edit.getView().findViewById(R.id.tipAddPublish).performClick();
        await(() -> find(explore.getSupportFragmentManager(), TipAddFragment.class) == null);
        String path = "tricks/" + OLLIE + "/tips/" + mine.getLong("id");
        assertEquals("Pop hard, then slide", new JSONObject(http("GET", path, null, null)).getString("description"));
        runService(TrickTipGetService.class); // the returned-to tip loads again
        TextView edited = shown(TipFragment.class).getView().findViewById(R.id.tipMainDescription);
        await(() -> "Pop hard, then slide".equals(edited.getText().toString()));
        assertEquals("Pop hard, then slide", edited.getText().toString());

        // tip is still the fragment found after the edit, which is the one shown again after the
        // form closes. A plain click is used here, with no visibility check.
        tip.getView().findViewById(R.id.tipMainOptionsButton).performClick();
        choose(TipFragment.TipAction.DELETE.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting asks for confirmation, and the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> find(explore.getSupportFragmentManager(), TipFragment.class) == null);
        // Only the seeded tip remains.
        assertEquals(1, new JSONObject(http("GET", "tricks/" + OLLIE + "/tips", null, null)).getInt("count"));
    }

    @Test
    public void aTipVideoPlaysAtTheResolutionOfTheScreenWidth() throws Exception {
        // Uploads the video directly, then posts a tip that refers to it by id and opens that tip.
        // The Tip is built from the server's JSON reply.
        long video = new JSONObject(sendVideo("tricks/tips/video")).getLong("id");
        Navigator.openTipDetail(explore, new Tip(http("POST", "tricks/" + OLLIE + "/tip", "application/json",
                "{\"language\":\"en\",\"description\":\"Watch\",\"steps\":[],\"videos\":[{\"id\":" + video + "}]}")), null);
        shown(TipFragment.class).getView().findViewById(R.id.tipMainVideoLayout).performClick();
        Intent play = shadowOf(explore).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        String url = play.getStringExtra(VideoActivity.VIDEO_LINK_EXTRA);
        assertTrue(url, url.endsWith("resolution=360p")); // the test screen is 320 px wide
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play).setup().get();
        // The player shows exactly the URL it was handed.
        assertEquals(url, shadowOf((VideoView) player.findViewById(R.id.videoActivityView)).getVideoURIString());
    }

    TipAddFragment newTip() throws Exception {
        Navigator.openAddTip(explore, null, TrickRepository.getTranslation(OLLIE, explore), 1);
        return shown(TipAddFragment.class);
    }

    @Test
    public void publishWaitsForALanguageAndADescriptionButNotForSteps() throws Exception {
        TipAddFragment form = newTip();
        View v = form.getView(), publish = v.findViewById(R.id.tipAddPublish);
        // Publish stays off with a language but no description, and with a description of only
        // spaces. It turns on once a non-blank description is set, even though no step was added.
        assertFalse(publish.isEnabled());
        answer(v.findViewById(R.id.tipAddLanguageContainer), picker -> ((ListView) picker.findViewById(R.id.list))
                .performItemClick(null, Language.RUSSIAN.ordinal(), 0));
        assertFalse(publish.isEnabled());
        answer(v.findViewById(R.id.tipAddDescriptionContainer), editor -> type(editor, "   "));
        assertFalse(publish.isEnabled());
        answer(v.findViewById(R.id.tipAddDescriptionContainer), editor -> type(editor, "Look over the shoulder"));
        assertTrue(publish.isEnabled());
    }

    /**
     * Wall-clock time of the last gallery tap, kept across pickFromGallery calls. It starts at 0,
     * so the first call doesn't wait.
     */
    long lastTap;

    /** Picks a video in the gallery stand-in whose frame and length the media retriever reports as given. */
    void pickFromGallery(VideoSourceFragment source, int width, int height, int millis) throws Exception {
        File clip = File.createTempFile("clip", ".mp4", explore.getCacheDir());
        Files.write(clip.toPath(), "not really an mp4".getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(clip);
        DataSource ds = DataSource.toDataSource(explore, uri);
        // Metadata is registered for this uri's DataSource, so reading the picked uri with
        // MediaMetadataRetriever reports these width, height and duration values.
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, Integer.toString(width));
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, Integer.toString(height));
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, Integer.toString(millis));
        Thread.sleep(Math.max(0, lastTap + 1600 - System.currentTimeMillis())); // a row ignores taps within 1.5 s (wall clock)
        lastTap = System.currentTimeMillis();
        source.getView().findViewById(R.id.tipVideoFromGalleryLayout).performClick();
        Intent picker = shadowOf(explore).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The result is delivered between pause and resume, as it is when returning from the
        // system picker.
        controller.pause();
        shadowOf(explore).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryVideosMustBeLandscapeUpTo16By9AtLeast360pxAndAtMostTenMinutes() throws Exception {
        // The service is created by hand and its binder is registered for bindService, so the form
        // binds to this instance and the test can start its command itself.
        UploadService uploads = Robolectric.buildIntentService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(explore, UploadService.class), uploads.onBind(null));
        TipAddFragment form = newTip();
        form.getView().findViewById(R.id.tipAddVideo).performClick();
        VideoSourceFragment source = shown(VideoSourceFragment.class);
        // Each row is width, height, milliseconds and the expected message. 720×1280 is portrait.
        // 1440×720 is 2:1, wider than 16:9, and gets the same message. 480×320 is landscape but
        // only 320 px high, under 360. 600001 ms is 1 ms over ten minutes.
        int[][] refused = {{720, 1280, 60000, R.string.tipVideoVertical}, {1440, 720, 60000, R.string.tipVideoVertical},
                {480, 320, 60000, R.string.tipVideoQualityLow}, {1280, 720, 600001, R.string.tipVideoLong}};
        for (int[] c : refused) {
            pickFromGallery(source, c[0], c[1], c[2]);
            assertEquals(explore.getString(c[3]), ShadowToast.getTextOfLatestToast());
            // After a refusal the source screen stays on top.
            assertEquals(source, find(explore.getSupportFragmentManager(), VideoSourceFragment.class));
        }
        // Exactly 16:9, 720 px high and exactly 600000 ms, so every limit is inclusive.
        pickFromGallery(source, 1280, 720, 600000);
        assertEquals(form, find(explore.getSupportFragmentManager(), TipAddFragment.class));
        TextView videoState = form.getView().findViewById(R.id.tipAddVideoSuccessfullyUploadedText);
        // The form reports "uploading" as soon as the video is accepted, before the service has
        // run.
        assertEquals(explore.getString(R.string.videoIsUploadung), videoState.getText().toString());
        uploads.onStartCommand(started(UploadService.class), 0, 1); // handled on the service's own worker thread
        await(() -> explore.getString(R.string.videoIsSuccessfullyUploaded).equals(videoState.getText().toString()));
        assertEquals(explore.getString(R.string.videoIsSuccessfullyUploaded), videoState.getText().toString());
    }

    @Test
    public void aComputerUploadSessionIsPolledUntilItsVideoArrivesAndThenNoMore() throws Exception {
        TipAddFragment form = newTip();
        form.getView().findViewById(R.id.tipAddVideo).performClick();
        shown(VideoSourceFragment.class).getView().findViewById(R.id.tipVideoFromAComputerLayout).performClick();
        TextView address = shown(TipUploadComputerFragment.class).getView().findViewById(R.id.tipUploadComputerUrl);
        await(() -> address.getText().toString().startsWith("http"));
        explore.onBackPressed();
        TextView videoState = shown(TipAddFragment.class).getView().findViewById(R.id.tipAddVideoSuccessfullyUploadedText);
        assertEquals(explore.getString(R.string.awaitingVideo), videoState.getText().toString());
        sendVideo(address.getText().toString());
        await(() -> explore.getString(R.string.videoIsSuccessfullyUploaded).equals(videoState.getText().toString()));
        assertEquals(explore.getString(R.string.videoIsSuccessfullyUploaded), videoState.getText().toString());
        // After the video arrives, the base URL is pointed at a port that nothing else uses.
        try (ServerSocket probe = new ServerSocket(0)) { // any further poll would now connect here
            System.setProperty("riders.api.base", "http://localhost:" + probe.getLocalPort());
            await(() -> false); // longer than the 5 s poll interval
            // A poll made during the wait would sit in the socket's backlog and be accepted at
            // once. The 200 ms timeout therefore proves that no connection came.
            probe.setSoTimeout(200);
            try {
                probe.accept().close();
                fail("the session was polled after its video arrived");
            } catch (SocketTimeoutException expected) {
            }
        }
    }
}
