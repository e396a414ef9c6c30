/*
 * Robolectric tests drive ExploreActivity against a StandInServer that each test starts and stops.
 * setUp points the riders.api.base property at that server and signs in by posting to
 * oauth/authenticate. Most tests begin with openComments, which runs the profile service, opens
 * the trending feed and then the first post's comments screen. Each test checks results in the
 * fragment and also on the server, through the raw http helper using the saved token. Like, follow
 * and profile services are never run automatically. Tests take the started intent with nextService
 * and run it by hand, which lets them stop the server first to force a failure.
 */
package addmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import app.prefs.AppPrefs;

import backend.StandInServer;

import dialogs.AlertDialogFragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.service.FollowService;
import com.obretia.ride_allinone.controller.service.LikeService;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.User;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-15 and 37: a media item opens with its comments, takes a comment and a like (button or double tap), an own comment is deleted; a rider is followed. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
    /**
     * A fresh server is started for each test in setUp and stopped in tearDown.
     */
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private ExploreActivity activity;
    private Explorable item;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // tearDown clears this property again, so the base URL does not carry over to other tests.
        System.setProperty("riders.api.base", server.baseUrl());
        // The sign-in response body becomes the saved profile. From then on, AppPrefs holds the
        // token that http sends.
        AppPrefs.saveUserProfile(http("POST", "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"media-test\"}"), app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    private String http(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        String token = AppPrefs.getAccessToken(app);
        // During setUp's first sign-in no token is saved yet, so no header is sent.
        if (token != null) c.setRequestProperty("X-Access-Token", token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) { return in.hasNext() ? in.next() : ""; }
    }

    /**
     * Polls up to 1500 times, sleeping 10 ms and advancing the paused main looper by 10 ms each
     * round, about 15 s in all. It returns quietly on timeout, so the caller's own assertion
     * reports the failure.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Advancing the main looper is what runs the UI tasks posted by background work.
            // Without it, the condition could never change.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Returns the last fragment of the given type in the manager's list, or null if there is none.
     */
    private <T extends Fragment> T find(Class<T> type) {
        T found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        return found;
    }

    /**
     * isStaffPick true selects "photos", otherwise "videos". For example, a non-staff-pick item
     * with media id 7 gives "user_content/videos/7".
     */
    private String mediaPath() {
        return "user_content/" + (item.isStaffPick() ? "photos" : "videos") + "/" + item.getMediaId();
    }

    /** Opens the first trending post's comments screen, as a card's comment button does. */
    private CommentsFragment openComments() throws Exception {
        activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The activity starts ProfileUpdateService on launch. Its intent is taken from the queue
        // and run synchronously before the feed is opened.
        Intent profile = nextService(ProfileUpdateService.class);
        Robolectric.buildIntentService(ProfileUpdateService.class, profile).create().handleIntent();
        Navigator.openTrendingFeed(activity, null);
        // find is called again on each poll because the fragment may not exist yet. The feed is
        // ready only once its adapter holds at least one item.
        await(() -> find(FeedFragment.class) != null && find(FeedFragment.class).adapter != null
                && !find(FeedFragment.class).adapter.getItems().isEmpty());
        FeedFragment feed = find(FeedFragment.class);
        item = feed.adapter.getItems().get(0);
        Navigator.openExplorableComments(activity, item, item.getOwner(), feed);
        // The like button appearing in the fragment's view is taken as the sign that the post
        // header has been inflated.
        await(() -> find(CommentsFragment.class) != null && find(CommentsFragment.class).getView() != null
                && find(CommentsFragment.class).getView().findViewById(R.id.likeButton) != null);
        return find(CommentsFragment.class);
    }

    /** Waits until the post and its comments have loaded and no spinner takes room; returns the lower spinner's place. */
    private View awaitLoaded(CommentsFragment comments) throws InterruptedException {
        ListView list = comments.getView().findViewById(R.id.commentsListView);
        View loadingAbove = activity.findViewById(R.id.exploreHeaderView), loadingBelow = activity.findViewById(R.id.exploreFooterView);
        // A spinner with zero height is taken to mean it is hidden and loading has finished.
        await(() -> list.getAdapter() != null && loadingAbove.getHeight() == 0 && loadingBelow.getHeight() == 0);
        return loadingBelow;
    }

    /**
     * Drains the started-service queue until it reaches an intent for the given class. Intents for
     * other services are discarded on the way, and null is returned if none match. The loop body
     * is empty because the work happens in the condition.
     */
    public static Intent nextService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !type.getName().equals(started.getComponent().getClassName())) { }
        return started;
    }

    @Test
    public void commentIsPostedAndAnEmptyOneIsNot() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger on the screen, no selection
        CommentsFragment comments = openComments();
        // The server-side count of comments is taken before posting, so the later check can prove
        // exactly one was added.
        int before = new JSONObject(http("GET", mediaPath() + "/comments?order=desc", null)).getJSONArray("results").length();
        EditText text = comments.getView().findViewById(R.id.commentEt);
        View send = comments.getView().findViewById(R.id.sendComment);
        ListView list = comments.getView().findViewById(R.id.commentsListView);
        View loadingBelow = awaitLoaded(comments);
        shadowOf(Looper.getMainLooper()).idle(); // the rows are laid out before the finger scrolls
        // Scrolls down three list heights in a row, to bring the comment field fully into view.
        for (int i = 0; i < 3; i++) list.scrollListBy(list.getHeight()); // the field rides under the post until the comments are scrolled up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> loadingBelow.getHeight() == 0); // the list's end asks for more comments: the spinner goes once they came
        Rect seen = new Rect();
        // The visible rect must equal the field's full height and end inside the window, so a
        // partly covered field fails.
        assertTrue("the comment field is on screen", text.getGlobalVisibleRect(seen) && seen.height() == text.getHeight()
                && text.getHeight() > 0 && seen.bottom <= activity.getWindow().getDecorView().getHeight());
        // A whitespace-only comment is sent first. The before + 1 check below shows it never
        // reached the server.
        text.setText("   ");
        send.performClick();
        Thread.sleep(1600); // the send button ignores a second tap within 1.5 s (wall clock)
        shadowOf(Looper.getMainLooper()).idle();
        text.setText("Clean landing");
        send.performClick();
        await(() -> comments.getComments().stream().anyMatch(c -> "Clean landing".equals(c.comment)));
        String after = http("GET", mediaPath() + "/comments?order=desc", null);
        assertEquals(before + 1, new JSONObject(after).getJSONArray("results").length());
        assertTrue(after.contains("Clean landing"));
        // After a successful post the field is cleared.
        assertEquals("", text.getText().toString());

        http("POST", "logout", null); // signed out on another device: the server refuses the next comment
        Thread.sleep(1600);
        text.setText("One more try");
        send.performClick();
        // The failure toast is the network error text followed by the HTTP status, here " 401".
        await(() -> ShadowToast.showedToast(app.getString(R.string.networkError) + " 401"));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.networkError) + " 401"));
        // After a refused comment the typed text stays in the field, so the user can retry.
        assertEquals("One more try", text.getText().toString());
    }

    @Test
    public void likeButtonLikesTheItem() throws Exception {
        CommentsFragment comments = openComments();
        // The server's like count is read before the click, to compare with the count afterwards.
        long likes = new JSONObject(http("GET", mediaPath() + "?with_related=1", null)).getLong("likes_count");
        awaitLoaded(comments); // the post and its likers
        comments.getView().findViewById(R.id.likeButton).performClick();
        Intent like = nextService(LikeService.class);
        // The parcelled item is already marked liked in the service intent, so the screen sets the
        // liked state before any request is made.
        assertTrue(((Explorable) like.getParcelableExtra("EXPLORABLE")).isUserLiked());
        Robolectric.buildIntentService(LikeService.class, like).create().handleIntent();
        JSONObject media = new JSONObject(http("GET", mediaPath() + "?with_related=1", null));
        assertEquals(likes + 1, media.getLong("likes_count"));
        assertTrue(media.getBoolean("user_liked"));
        ViewGroup strip = comments.getView().findViewById(R.id.likesListView);
        await(() -> strip.getChildCount() > 0); // the rider's avatar
        shadowOf(Looper.getMainLooper()).idle();
        View label = comments.getView().findViewById(R.id.likes_layout), first = strip.getChildAt(0);
        int[] at = new int[2], labelAt = new int[2];
        first.getLocationOnScreen(at);
        label.getLocationOnScreen(labelAt);
        // The label's right edge must not pass the first avatar's content start. For example, a
        // label at x 0 and width 80 against an avatar at x 70 with left padding 12 passes, since
        // 80 ≤ 82.
        assertTrue("the Likes label leaves the first avatar clear", labelAt[0] + label.getWidth() <= at[0] + first.getPaddingLeft());
    }

    /** Opens the same post's comments screen again, so it shows comments added since. */
    private CommentsFragment reopenComments() throws InterruptedException {
        // The old fragment is kept so the wait can tell when a different instance has replaced it.
        CommentsFragment old = find(CommentsFragment.class);
        Navigator.openExplorableComments(activity, item, item.getOwner(), old);
        await(() -> find(CommentsFragment.class) != old && find(CommentsFragment.class).getView() != null
                && !find(CommentsFragment.class).getComments().isEmpty());
        return find(CommentsFragment.class);
    }

    private static View row(CommentsFragment comments, String text) {
        ListView list = comments.getView().findViewById(R.id.commentsListView);
        int i = 0;
        while (!text.equals(comments.getComments().get(i).comment)) i++;
        // Finds the first comment whose text equals the given text; this throws if none matches.
        // The adapter's positions include header views, so their count is added to the index. The
        // row view is built fresh through the adapter rather than taken from the screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private AlertDialogFragment confirmDialog() {
        // Idling first lets a dialog shown by the previous click be committed. The method then
        // returns the last alert dialog fragment, or null if none is shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment found = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AlertDialogFragment) found = (AlertDialogFragment) f;
        }
        return found;
    }

    @Test
    public void ownCommentIsDeletedAndAnothersCannotBe() throws Exception {
        openComments();
        http("POST", mediaPath() + "/comment", "{\"comment\":\"Mine\"}");
        // The test signs in as a second account to post a comment that is not its own, then signs
        // back in. The reopened screen then holds one comment of each kind.
        AppPrefs.saveUserProfile(http("POST", "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"media-other\"}"), app);
        http("POST", mediaPath() + "/comment", "{\"comment\":\"Not mine\"}");
        AppPrefs.saveUserProfile(http("POST", "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"media-test\"}"), app);
        CommentsFragment comments = reopenComments();

        row(comments, "Not mine").performClick();
        // A click on another user's comment must open no confirmation dialog.
        assertNull(confirmDialog());
        row(comments, "Mine").performClick();
        ((AlertDialog) confirmDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> comments.getComments().stream().noneMatch(c -> "Mine".equals(c.comment)));
        assertTrue(comments.getComments().stream().anyMatch(c -> "Not mine".equals(c.comment)));
        String left = http("GET", mediaPath() + "/comments?order=desc", null);
        // The quotes make this match only a JSON string value that is exactly Mine.
        assertFalse(left.contains("\"Mine\""));
        assertTrue(left.contains("Not mine"));
    }

    /** Scrolls the comments to their end and drags on, as a user asks for older comments. */
    private static void dragPastTheEnd(CommentsFragment comments) throws InterruptedException {
        ListView list = comments.getView().findViewById(R.id.commentsListView);
        // The list jumps to its last row before the drag, so the drag starts at the end of the
        // list.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Two move events from y 300 to y 200 drag upward by 100 px, then a release. All events
        // carry the same time and no down event is sent.
        for (int y : new int[]{300, 200}) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
        // Waits until the fragment reports that its load of older comments has finished.
        await(() -> !comments.isLoading());
    }

    @Test
    public void olderCommentPagesAddToTheListUntilTheEnd() throws Exception {
        openComments();
        List<String> all = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            http("POST", mediaPath() + "/comment", "{\"comment\":\"Line " + i + "\"}");
            all.add(0, "Line " + i);
        }
        CommentsFragment comments = reopenComments();
        for (int drag = 0; drag < 3; drag++) dragPastTheEnd(comments);
        List<String> shown = new ArrayList<>();
        for (Comment c : comments.getComments()) shown.add(c.comment);
        // An exact match means the three drags loaded every page, in order, with no duplicates.
        assertEquals(all, shown);
    }

    private static void doubleTap(View v) {
        // One second of looper time passes first, so this pair of taps is not merged with any
        // earlier tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{0, 100}) {
            // Each tap is a down and then an up 50 ms later. The second tap starts 100 ms after
            // the first, and events go straight to onTouchEvent.
            v.onTouchEvent(MotionEvent.obtain(t + at, t + at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            v.onTouchEvent(MotionEvent.obtain(t + at, t + at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    @Test
    public void doubleTapLikesButNeverUnlikesAndAFailedLikeIsRolledBack() throws Exception {
        CommentsFragment comments = openComments();
        View card = comments.getView().findViewById(R.id.container);
        View like = comments.getView().findViewById(R.id.likeButton);
        TextView count = comments.getView().findViewById(R.id.likesCountText);
        assertFalse(like.isSelected());
        // A hidden count stands for zero likes. For example, "4" is expected to become "5" after
        // the double tap.
        String likes = count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0";
        doubleTap(card);
        assertTrue(like.isSelected());
        assertEquals(Long.toString(Long.parseLong(likes) + 1), count.getText().toString());
        // Only the first like's intent is kept. After the second double tap the state must stay
        // liked, with the count unchanged.
        Intent request = nextService(LikeService.class);
        doubleTap(card);
        assertTrue(like.isSelected());
        assertEquals(Long.toString(Long.parseLong(likes) + 1), count.getText().toString());

        // Stopping the server before running the kept intent makes the like request fail. The
        // screen must then show likeFailed and undo both the selected state and the count.
        server.stop();
        Robolectric.buildIntentService(LikeService.class, request).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.likeFailed)));
        // The button is looked up again before the check.
        like = comments.getView().findViewById(R.id.likeButton);
        assertFalse(like.isSelected());
        assertEquals(likes, count.getVisibility() == View.VISIBLE ? count.getText().toString() : "0");
    }

    /**
     * Applies the same local changes a follow action is expected to make, a following count one
     * higher and the id marked as followed, then builds the service intent. The failure case
     * checks that the service undoes these changes.
     */
    private Intent follow(long userId) {
        AppPrefs.addFollowingCount(app, 1);
        AppPrefs.updateFollowing(app, userId, true);
        return new Intent(app, FollowService.class).putExtra("FOLLOW", true).putExtra("USER_ID", userId).putExtra("USER_NAME", "rider");
    }

    @Test
    public void followReachesTheServerAndAFailedOneIsRolledBack() throws Exception {
        openComments();
        long rider = item.getOwner().id;
        Robolectric.buildIntentService(FollowService.class, follow(rider)).create().handleIntent();
        // The server's follower list of that rider must now contain the signed-in user's id.
        assertTrue(http("GET", "users/" + rider + "/followers", null).contains("\"id\":" + AppPrefs.getUid(app)));

        // Count and ids are read before follow changes them, so the asserts show that the failed
        // request restored the earlier values.
        int count = AppPrefs.getFollowingCount(app);
        String ids = AppPrefs.getFollowingIds(app);
        // A second, different user id is used, so this follow is not a repeat of the one already
        // on the server.
        Intent again = follow(rider + 1);
        server.stop();
        Robolectric.buildIntentService(FollowService.class, again).create().handleIntent();
        assertEquals(count, AppPrefs.getFollowingCount(app));
        assertEquals(ids, AppPrefs.getFollowingIds(app));
    }
}
