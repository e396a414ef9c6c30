/*
 * Checks the rider lists reached from a post's likes strip and from a rider's follow counts,
 * against a local server whose seed data decides who follows whom. like signs in extra riders and
 * likes a post over raw HTTP. listed waits for the newest UserListFragment to hold enough rows,
 * and names turns rows into a sorted set of names for comparison. The likes test also checks
 * layout on a fixed phone-sized screen and paging at twenty rows per page.
 */
package addmedia;

import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.StandInServer;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 16 and 38: who liked a post, and back to it; a rider's followers and following (seed: Alex and Sam follow Maria, Maria follows Alex). */
@RunWith(RobolectricTestRunner.class)
public class UserListJobsTest {
    private StandInServer server;
    private ExploreActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        // The activity is built after the base URL property is set, so its first requests go to
        // this test's server.
        activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /**
     * Last UserListFragment seen by listed; kept in a field so a test can scroll it after listing.
     */
    private UserListFragment newest;

    /** The rows of the newest UserListFragment once it holds at least `count` of them. */
    private List<User> listed(int count) throws InterruptedException {
        // Each poll rescans all fragments and keeps the last UserListFragment, so a list opened
        // after an earlier one replaces it.
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserListFragment) newest = (UserListFragment) f;
            }
            return newest != null && newest.getView() != null && rows(newest).getItems().size() >= count;
        });
        return rows(newest).getItems();
    }

    private static Set<String> names(List<User> users) {
        // A TreeSet sorts names and drops duplicates, so equality with an expected set ignores row
        // order.
        Set<String> names = new TreeSet<>();
        for (User u : users) names.add(u.getName());
        return names;
    }

    private static UserListFragment.UserListAdapter rows(UserListFragment f) {
        View v = f.getView().findViewById(R.id.userListView);
        return (UserListFragment.UserListAdapter) ((UltimateRecyclerView) v).getAdapter();
    }

    private void like(String provider, String key, Explorable post) throws Exception {
        // The key is sent as both token and code; each new key signs in a separate rider.
        String token = new JSONObject(StartFlowTest.post(server, "oauth/authenticate",
                "{\"provider\":\"" + provider + "\",\"token\":\"" + key + "\",\"code\":\"" + key + "\"}")).getString("ride_access_token");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/user_content/"
                + (post.isStaffPick() ? "photos/" : "videos/") + post.getMediaId() + "/like").openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("X-Access-Token", token);
        assertEquals(201, c.getResponseCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void likersListShowsWhoLikedThePostPageByPage() throws Exception {
        Explorable post = FeedJobsTest.openTrending(activity).adapter.getItems().get(0);
        like("facebook", "fb-alex", post);
        like("facebook", "fb-sam", post);
        // Two named likers plus 19 more make 21.
        for (int i = 0; i < 19; i++) like("vk", "liker-" + i, post); // 21 likers: two pages of 20
        // on the post, nine avatars and the "more" tile lie on a phone's screen; the tile opens the likers list
        Navigator.openExplorableComments(activity, post, post.getOwner(), null);
        CommentsFragment[] shown = new CommentsFragment[1];
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof CommentsFragment && f.getView() != null) shown[0] = (CommentsFragment) f;
            }
            // Ten children in the strip: nine avatars and the "more" tile.
            return shown[0] != null && ((ViewGroup) shown[0].getView().findViewById(R.id.likesListView)).getChildCount() == 10;
        });
        ((ListView) shown[0].getView().findViewById(R.id.commentsListView)).scrollListBy(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup strip = shown[0].getView().findViewById(R.id.likesListView);
        for (int i = 0; i < 10; i++) {
            Rect seen = new Rect();
            View liker = strip.getChildAt(i);
            assertTrue("liker " + i + " on screen", liker.getGlobalVisibleRect(seen) && seen.width() == liker.getWidth()
                    && seen.height() == liker.getHeight() && seen.right <= activity.getWindow().getDecorView().getWidth());
        }
        // Child 9 is the "more" tile, which opens the likers list.
        strip.getChildAt(9).performClick();
        assertEquals(20, listed(20).size());
        ((UltimateRecyclerView) newest.getView().findViewById(R.id.userListView)).mRecyclerView.scrollBy(0, 100000);
        List<User> all = listed(21);
        Set<Long> ids = new HashSet<>();
        for (User u : all) ids.add(u.id);
        assertEquals(21, ids.size());
        assertTrue(names(all).containsAll(Arrays.asList("Alex Stone", "Sam Green")));
        activity.onBackPressed(); // the post comes back
        // The post's view is rebuilt on return; the strip must show again once the comments list
        // is visible.
        await(() -> shown[0].getView() != null && shown[0].getView().findViewById(R.id.commentsListView).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown[0].getView().findViewById(R.id.likesListView).isShown());
    }

    @Test
    public void followersAndFollowingListsShowTheRidersOfEachSide() throws Exception {
        // Opens the followers list for user 2 and expects the two seeded followers, then the
        // following list with its single entry.
        Navigator.openUserList(activity, UserListFragment.ListMode.FOLLOWERS, 2, 2, null, null);
        assertEquals(new TreeSet<>(Arrays.asList("Alex Stone", "Sam Green")), names(listed(2)));
        Navigator.openUserList(activity, UserListFragment.ListMode.FOLLOWING, 2, 2, null, null);
        assertEquals(new TreeSet<>(Arrays.asList("Alex Stone")), names(listed(1)));
    }
}
