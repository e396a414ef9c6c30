package addmedia;

import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;

import android.view.View;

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

/** Jobs 16 and 38: who liked a post; a rider's followers and following (seed: Alex and Sam follow Maria, Maria follows Alex). */
@RunWith(RobolectricTestRunner.class)
public class UserListJobsTest {
    private StandInServer server;
    private ExploreActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /** Usernames shown by the newest UserListFragment once it holds `count` rows. */
    private Set<String> listed(int count) throws InterruptedException {
        UserListFragment[] list = new UserListFragment[1];
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserListFragment) list[0] = (UserListFragment) f;
            }
            return list[0] != null && list[0].getView() != null && rows(list[0]).getItems().size() >= count;
        });
        Set<String> names = new TreeSet<>();
        for (User u : rows(list[0]).getItems()) names.add(u.getName());
        return names;
    }

    private static UserListFragment.UserListAdapter rows(UserListFragment f) {
        View v = f.getView().findViewById(R.id.userListView);
        return (UserListFragment.UserListAdapter) ((UltimateRecyclerView) v).getAdapter();
    }

    private void like(String fbToken, Explorable post) throws Exception {
        String token = new JSONObject(StartFlowTest.post(server, "oauth/authenticate",
                "{\"provider\":\"facebook\",\"token\":\"" + fbToken + "\"}")).getString("ride_access_token");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/user_content/"
                + (post.isStaffPick() ? "photos/" : "videos/") + post.getLikesCount() + "/like").openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("X-Access-Token", token);
        assertEquals(201, c.getResponseCode());
    }

    @Test
    public void likersListShowsWhoLikedThePost() throws Exception {
        Explorable post = FeedJobsTest.openTrending(activity).adapter.getItems().get(0);
        like("fb-alex", post);
        like("fb-sam", post);
        Navigator.openUserListFor(activity, UserListFragment.ListMode.LIKES, post, null);
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Alex Stone", "Sam Green")), listed(2));
    }

    @Test
    public void followersAndFollowingListsShowTheRidersOfEachSide() throws Exception {
        Navigator.openUserList(activity, UserListFragment.ListMode.FOLLOWERS, 2, 2, null, null);
        assertEquals(new TreeSet<>(java.util.Arrays.asList("Alex Stone", "Sam Green")), listed(2));
        Navigator.openUserList(activity, UserListFragment.ListMode.FOLLOWING, 2, 2, null, null);
        assertEquals(new TreeSet<>(java.util.Collections.singletonList("Alex Stone")), listed(1));
    }
}
