/*
 * Robolectric tests for feeds opened from links and for paging and refresh, each against a fresh
 * StandInServer with ExploreActivity already set up. A linkified hashtag's click, a location feed,
 * and custom-scheme deep links passed to the controller's newIntent must each open the matching
 * FeedFragment or CommentsFragment. Those fragments are found by polling the fragment manager. A
 * second test scrolls the trending feed to its end and then refreshes it, checking that no error
 * toast appears and that the ids neither grow in number nor repeat.
 */
package addmedia;

import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.view.UrlSpanNoUnderline;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 12 (hashtag, location and deep-link feeds) and the feed rules of job 11 (paging ends, refresh without repeats). */
@RunWith(RobolectricTestRunner.class)
public class FeedLinksTest {
    private StandInServer server;
    private ActivityController<ExploreActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        // Built here, after the property is set, so the activity's first requests reach this
        // test's server.
        controller = Robolectric.buildActivity(ExploreActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /**
     * Returns the last fragment of the given type in the manager's list, taken as the newest, or
     * null if there is none.
     */
    private <T extends Fragment> T top(Class<T> type) {
        T found = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) found = type.cast(f);
        }
        return found;
    }

    /** The newest FeedFragment once it has loaded a page whose key contains the given text. */
    private FeedFragment loadedFeed(String keyPart) throws InterruptedException {
        // Waits up to about 15 s until the newest FeedFragment's advanced_newsfeed key contains
        // keyPart and its adapter holds items. For example, "/nearby" matches the location feed's
        // key.
        await(() -> top(FeedFragment.class) != null && top(FeedFragment.class).getArguments().getString("advanced_newsfeed").contains(keyPart)
                && top(FeedFragment.class).adapter != null && !top(FeedFragment.class).adapter.getItems().isEmpty());
        return top(FeedFragment.class);
    }

    @Test
    public void hashtagLocationAndDeepLinksOpenTheirFeeds() throws Exception {
        ExploreActivity a = controller.get();
        TextView comment = new TextView(a);
        comment.setText("Clean #ollie line");
        // Linkify turns "#ollie" into a URLSpan, and clicking the first span starts an activity.
        // The package manager must resolve that intent to ExploreActivity, so the hashtag link is
        // routed back into the app.
        UrlSpanNoUnderline.linkify(comment);
        URLSpan[] links = ((Spannable) comment.getText()).getSpans(0, comment.length(), URLSpan.class);
        links[0].onClick(comment);
        Intent link = shadowOf(a).getNextStartedActivity();
        ResolveInfo target = a.getPackageManager().resolveActivity(link, 0);
        assertEquals(ExploreActivity.class.getName(), target.activityInfo.name);
        // Hands the link to the running activity, as a new intent arrives, instead of building
        // another activity.
        controller.newIntent(link);
        FeedFragment tagFeed = loadedFeed("user_content/media/search");
        for (Explorable e : tagFeed.adapter.getItems()) {
            // Every result of the hashtag search must contain the tag in the text returned by
            // getEditDeadline.
            assertTrue(e.getEditDeadline().contains("#ollie"));
        }

        Explorable post = tagFeed.adapter.getItems().get(0);
        // Opening the post's content feed leads to a nearby feed titled with the city. That feed
        // must leave out the post itself and hold only posts from the same city.
        Navigator.openContentFeed(a, post, tagFeed);
        FeedFragment nearby = loadedFeed("/nearby");
        assertEquals("Saint Petersburg", ((TextView) a.findViewById(R.id.abTitle)).getText().toString());
        for (Explorable e : nearby.adapter.getItems()) {
            assertNotEquals(post.getMediaId(), e.getMediaId());
            assertEquals(post.getLocation().city, e.getLocation().city);
        }

        // The screen parameter is "photo comments" or "video comments" by the post's type, with
        // the space encoded as %20. object_id is the media id, which the opened CommentsFragment's
        // ID argument must equal.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("riders://open?screen=" + (post.isStaffPick() ? "photo" : "video") + "%20comments&object_id=" + post.getMediaId())));
        await(() -> top(CommentsFragment.class) != null);
        assertEquals(post.getMediaId(), top(CommentsFragment.class).getArguments().getLong("ID"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("riders://open?screen=trending")));
        assertFalse(loadedFeed("user_content/trending").adapter.getItems().isEmpty());
    }

    @Test
    public void pagingStopsAtTheEndAndARefreshRepeatsNothing() throws Exception {
        FeedFragment feed = FeedJobsTest.openTrending(controller.get());
        // Scrolling 100000 px reaches the list's end however many pages load. One second of looper
        // time then lets any load-more requests finish.
        feed.getRecyclerView().mRecyclerView.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Explorable> first = new ArrayList<>(feed.adapter.getItems());
        assertEquals(0, ShadowToast.shownToastCount()); // no request past the last page

        SwipeRefreshLayout refresh = feed.getView().findViewById(R.id.feedListSwipeRefresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, the call a pull-to-refresh gesture would trigger.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> !feed.adapter.getItems().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Long> ids = new ArrayList<>();
        for (Explorable e : feed.adapter.getItems()) ids.add(e.getMediaId());
        // After the refresh the list must be as long as before. A HashSet of the ids as large as
        // the list means no id appears twice.
        assertEquals(first.size(), ids.size());
        assertEquals(ids.size(), new HashSet<>(ids).size());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
