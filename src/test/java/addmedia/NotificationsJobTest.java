/*
 * Drives the notifications screen of ExploreActivity end to end against a fresh local server per
 * test. The API base URL reaches the app through the "riders.api.base" system property, and the
 * signed-in profile is stored in AppPrefs before any activity is built. fanActs signs in a second
 * rider who follows the signed-in rider and reacts to each of their media, which produces the rows
 * the tests expect. runService and shown wait out Robolectric's queued service starts and
 * asynchronous fragment transactions, so each step sees the state the previous one produced.
 */
package addmedia;

import static app.profile.ProfileJobsTest.await;
import static app.profile.ProfileJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prefs.AppPrefs;
import app.profile.ProfileFragment;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.controller.service.NotiReadService;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.model.UserActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 43: the unread badge, the notifications list, a row opening the rider, and the list marked read. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ExploreActivity explore;
    /**
     * Access token of the signed-in rider, used to ask the server for its own unread total without
     * going through the app.
     */
    private String maria;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps follows, likes and read marks from carrying over; tearDown
        // stops it and clears the property so the next test reads the new base URL.
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPrefs.setAppLanguage(app, "en");
        // Signing in through the server and saving the raw response in AppPrefs makes the app
        // start already signed in as this rider.
        String signIn = StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"vk-maria\"}");
        AppPrefs.saveUserProfile(signIn, app);
        maria = new JSONObject(signIn).getString("ride_access_token");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /**
     * Drains the application's queue of started services until one of the given class appears,
     * discarding the others; the empty loop body is enough because the condition does the work. It
     * fails if the queue runs dry first, then runs the IntentService's handler on the test thread
     * and returns the intent so callers can check its extras. Entries skipped here are consumed,
     * so a later call cannot find them.
     */
    private Intent runService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !type.getName().equals(started.getComponent().getClassName())) { }
        assertNotNull(type.getSimpleName() + " not started", started);
        Robolectric.buildIntentService((Class) type, started).create().handleIntent();
        return started;
    }

    /**
     * Polls until some fragment of the type is resumed, not hidden and has a view; the last such
     * fragment in the manager's list wins, so with two matches the later one is returned.
     */
    private <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        await(() -> {
            for (Fragment f : explore.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isResumed() && !f.isHidden() && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** A new rider follows Maria, likes her photo and comments on her video. */
    private long fanActs() throws Exception {
        // Signing in with a code the server has not seen creates a new rider who acts as the fan.
        JSONObject fan = new JSONObject(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"fan\"}"));
        String token = fan.getString("ride_access_token");
        // users/2 is the signed-in rider, as the USER check in the first test confirms; the follow
        // gives one follower row.
        call(server, "PUT", "users/2/follow", token, "");
        JSONArray media = new JSONArray(call(server, "GET", "users/2/activity/media", token, null));
        for (int i = 0; i < media.length(); i++) {
            // The path is built from the content type plus "s/" and the object's id, so a "photo"
            // with id 7 gives "user_content/photos/7". Photos get a like and everything else gets
            // a comment, so each media item adds exactly one row.
            String path = "user_content/" + media.getJSONObject(i).getString("action_object_content_type") + "s/"
                    + media.getJSONObject(i).getJSONObject("action_object").getLong("id");
            if (path.contains("photo")) call(server, "PUT", path + "/like", token, "");
            else call(server, "POST", path + "/comment", token, "{\"comment\":\"Nice line\"}");
        }
        // Returns the fan's profile id so tests can match the follower row and the profile it
        // opens.
        return fan.getJSONObject("profile").getLong("id");
    }

    /**
     * Index of the first "like" row, or -1; callers pass the result straight to getItem, so a
     * missing like would fail there.
     */
    private static int like(ListAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("like".equals(((UserActivity) adapter.getItem(i)).getInteractionType())) return i;
        }
        return -1;
    }

    /**
     * Index of the first row by the given user, skipping rows with no user; -1 lets the pull test
     * assert that a rider is absent before refreshing.
     */
    private static int row(ListAdapter adapter, long userId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            UserActivity row = (UserActivity) adapter.getItem(i);
            if (row.getUser() != null && row.getUser().id == userId) return i;
        }
        return -1;
    }

    @Test
    public void badgeCountsUnreadRowsOpenTheRiderAndLeavingMarksThemRead() throws Exception {
        // Acting before the activity is built means the first update fetch already counts three
        // unread notifications.
        long fan = fanActs();
        ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class).setup();
        explore = controller.get();
        // The activity only queues UpdateService; running it here is what fills the badge.
        runService(UpdateService.class);
        TextView badge = explore.findViewById(R.id.notiCount);
        await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        Rect tab = new Rect(), count = new Rect();
        explore.findViewById(R.id.tabNotifications).getGlobalVisibleRect(tab);
        badge.getGlobalVisibleRect(count);
        // Only the horizontal edges are compared: the count must lie between the tab's left and
        // right bounds.
        assertTrue("the count sits over Notifications", tab.left <= count.left && count.right <= tab.right);

        explore.findViewById(R.id.tabNotifications).performClick();
        UserActivityFragment list = shown(UserActivityFragment.class);
        ListView rows = list.getListView();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Opening the list zeroes the stored unread count at once, while the server still counts
        // the rows until the read mark is sent.
        assertEquals(0, AppPrefs.getNotificationCount(explore));
        ListAdapter adapter = rows.getAdapter();
        int follower = -1;
        // Keeps the last follower row; with one fan there is exactly one.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("follower".equals(((UserActivity) adapter.getItem(i)).getInteractionType())) follower = i;
        }
        // The row is built by the adapter outside the ListView and clicked directly, so this
        // relies on the row's own click listener and not on the list's item click.
        adapter.getView(follower, null, rows).performClick();
        ProfileFragment profile = shown(ProfileFragment.class);
        assertEquals(fan, ((com.obretia.ride_allinone.model.User) profile.getArguments().getParcelable("GET_PROFILE")).id);
        // Going back returns to the list, so the same adapter can be tapped a second time.
        explore.onBackPressed();
        UserActivity like = (UserActivity) adapter.getItem(like(adapter));
        adapter.getView(like(adapter), null, rows).performClick();
        Bundle post = shown(CommentsFragment.class).getArguments();
        assertEquals(like.getExplorable().getMediaId(), post.getLong("ID"));
        assertEquals(2, ((com.obretia.ride_allinone.model.User) post.getParcelable("USER")).id); // Maria's own post, not the fan's

        controller.pause(); // the list reports what was read when the screen goes away
        Intent read = runService(NotiReadService.class);
        // The read mark sent is the timestamp of row 0, the newest notification.
        assertEquals(((UserActivity) adapter.getItem(0)).getTimestamp(), read.getStringExtra("TIMESTAMP"));
        // The server's total drops to zero only after NotiReadService has run.
        assertEquals(0, new JSONObject(call(server, "GET", "hello", maria, null)).getJSONObject("notifications_count").getInt("total"));
    }

    @Test
    public void rowsAfterTheReadMarkAreSetApartFromOlderOnes() throws Exception {
        fanActs();
        // Clearing marks everything on the server as read; the fan then unfollows and follows
        // again, so exactly one follower row is newer than the mark.
        call(server, "POST", "profile/related_activity/clear", maria, "{}");
        String fan = new JSONObject(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"fan\"}"))
                .getString("ride_access_token");
        call(server, "DELETE", "users/2/follow", fan, null);
        call(server, "PUT", "users/2/follow", fan, "");
        explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        explore.findViewById(R.id.tabNotifications).performClick();
        UserActivityFragment list = shown(UserActivityFragment.class);
        ListView rows = list.getListView();
        // Waiting until rows are drawn and loading has stopped means the follow-up page request
        // has finished too.
        await(() -> rows.getAdapter() != null && rows.getChildCount() > 0 && !list.isLoading());
        // the next page is asked for before the oldest row's timestamp and ends the list cleanly
        assertTrue(explore.findViewById(R.id.exploreFooterView).findViewById(R.id.textMessage).getVisibility() != View.VISIBLE);
        String[] marks = new String[rows.getAdapter().getCount()];
        for (int i = 0; i < marks.length; i++) {
            UserActivity row = (UserActivity) rows.getAdapter().getItem(i);
            // Divider rows carry a timestamp ending in "TIMESTAMP" and are recorded by that value;
            // other rows are recorded by type. The expected order is a new-rows header, the fresh
            // follower, an older-rows header, then the three rows from fanActs.
            marks[i] = row.getTimestamp().endsWith("TIMESTAMP") ? row.getTimestamp() : row.getInteractionType();
        }
        assertEquals("[TIMESTAMP, follower, OLDER_TIMESTAMP, like, comment, follower]", java.util.Arrays.toString(marks));
    }

    /** Job 43: pulling the list down at its top, and holding while the line grows, loads what came in since. The line
     *  grows as the screen draws its frames, which the native graphics mode does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingTheListDownAtItsTopLoadsNewRows() throws Exception {
        fanActs();
        explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        explore.findViewById(R.id.tabNotifications).performClick();
        UserActivityFragment list = shown(UserActivityFragment.class);
        ListView rows = list.getListView();
        // Same wait as in the divider test, so the first load is complete before the new follower
        // is added.
        await(() -> rows.getAdapter() != null && rows.getChildCount() > 0 && !list.isLoading());
        JSONObject fan = new JSONObject(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"fan2\"}"));
        call(server, "PUT", "users/2/follow", fan.getString("ride_access_token"), "");
        long fanId = fan.getJSONObject("profile").getLong("id");
        // The new follower is added after the list loaded, so it must not be there yet.
        assertEquals(-1, row(rows.getAdapter(), fanId));
        long t = SystemClock.uptimeMillis();
        // One down at (100,100), then seven moves from y=150 to y=450 in steps of 50, dragging 350
        // pixels while the list is at its top.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 450; y += 50) rows.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        // The growing line shows that the pull was recognised.
        assertTrue(explore.findViewById(R.id.line).isShown());
        await(() -> row(rows.getAdapter(), fanId) >= 0); // the finger holds while the line grows
        // Lifting only after the new row has arrived shows that the load fires while the finger is
        // still down.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals("follower", ((UserActivity) rows.getAdapter().getItem(row(rows.getAdapter(), fanId))).getInteractionType());
    }
}
