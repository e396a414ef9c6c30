/*
 * Robolectric tests for the feed screens, each run against a fresh StandInServer reached through a
 * system property. Each test opens ExploreActivity and polls the main looper until a FeedFragment
 * has filled its adapter. It then checks the loaded items, the header and card layout, the like
 * service's effect (read back over HTTP with the saved access token), the post menu, the comments
 * screen, the complaint intent and the Feed tab's own posts. openTrending is also used by other
 * test classes.
 */
package addmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.explore.ShareAction;
import app.profile.ProfileJobsTest;
import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.controller.service.ComplaintService;
import com.obretia.ride_allinone.controller.service.LikeService;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.model.Explorable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 11 and 21: a feed loads the server's media into the list; a post's menu reports it. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that later tests in the same JVM do not read the address of a stopped server.
        System.clearProperty("riders.api.base");
    }

    /** Opens Trending as the feed spinner does and waits for its first page. */
    public static FeedFragment openTrending(ExploreActivity a) throws InterruptedException {
        Navigator.openTrendingFeed(a, null);
        FeedFragment feed = null;
        // Polls up to 1000 times, each round sleeping 10 ms and advancing the main looper 10 ms,
        // about 10 s at most. It stops once a trending FeedFragment has items. If the page never
        // arrives, the last match found, or null, is returned.
        for (int i = 0; i < 1000 && (feed == null || feed.adapter == null || feed.adapter.getItems().isEmpty()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Matches on the advanced_newsfeed argument as well as the type, so another
                // FeedFragment already in the manager is not taken. A later match overwrites an
                // earlier one.
                if (f instanceof FeedFragment && "user_content/trending".equals(f.getArguments().getString("advanced_newsfeed"))) {
                    feed = (FeedFragment) f;
                }
            }
        }
        return feed;
    }

    @Test
    public void trendingFeedListsTheServersMedia() throws Exception {
        FeedFragment feed = openTrending(Robolectric.buildActivity(ExploreActivity.class).setup().get());
        assertFalse(feed.adapter.getItems().isEmpty());
        for (Explorable e : feed.adapter.getItems()) {
            // Every loaded item must carry a positive media id from the server.
            assertTrue(e.getMediaId() > 0);
        }
        // the rider is named once: by the feed's header above the card, not again inside the card
        RecyclerView rows = feed.getRecyclerView().mRecyclerView;
        // The test treats list position 2 as the first post's card. It waits up to about 3 s for
        // the layout manager to bind that position.
        for (int i = 0; i < 300 && rows.getLayoutManager().findViewByPosition(2) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        Explorable first = feed.adapter.getItems().get(0);
        // The header drawn for position 2 must name the first item's owner as first name, a space,
        // then last name. The card's own userInfoHeader must stay hidden.
        TextView named = feed.swipeHelper.getHeaderView(rows, 2).findViewById(R.id.name1);
        assertEquals(first.getOwner().getFirstName() + " " + first.getOwner().getLastName(), named.getText().toString());
        assertFalse(rows.getLayoutManager().findViewByPosition(2).findViewById(R.id.userInfoHeader).isShown());
    }

    /** Jobs 14 and 21 from a feed card: its Like likes the post and a second tap unlikes it; More opens the post's menu; the comment button opens the post. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void feedCardButtonsLikeUnlikeOpenTheMenuAndThePost() throws Exception {
        // Signs in through the server's oauth endpoint and stores the returned profile, so the
        // likes below are made with that user's access token.
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"card-liker\"}"),
                RuntimeEnvironment.getApplication());
        ExploreActivity a = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // Runs the ProfileUpdateService intent that the activity queued, synchronously, before the
        // feed opens.
        Robolectric.buildIntentService(ProfileUpdateService.class, MediaJobsTest.nextService(ProfileUpdateService.class)).create().handleIntent();
        FeedFragment feed = openTrending(a);
        RecyclerView rows = feed.getRecyclerView().mRecyclerView;
        ProfileJobsTest.await(() -> rows.getLayoutManager().findViewByPosition(2) != null);
        rows.scrollBy(0, 900); // the first card's buttons come up from under the tabs
        shadowOf(Looper.getMainLooper()).idle();
        View card = rows.getLayoutManager().findViewByPosition(2);
        Explorable post = feed.adapter.getItems().get(0);
        View like = card.findViewById(R.id.likeButton);
        // Each button must be fully on screen, meaning its visible rect is as tall as the view,
        // and at least 100 px tall. At the xxhdpi qualifier (3 px per dp) that is about 33 dp.
        for (int id : new int[]{R.id.likeButton, R.id.commentButton, R.id.moreButton}) {
            Rect seen = new Rect();
            View button = card.findViewById(id);
            assertTrue(button.getGlobalVisibleRect(seen) && seen.height() == button.getHeight() && button.getHeight() >= 100);
        }
        // First pass expects the server to record the post as liked, the second as unliked. After
        // each tap the queued LikeService intent is run by hand, then the post is fetched with the
        // user's token and its user_liked compared.
        for (boolean liked : new boolean[]{true, false}) {
            like.performClick();
            Robolectric.buildIntentService(LikeService.class, MediaJobsTest.nextService(LikeService.class)).create().handleIntent();
            // Same photo/video split as the app: a staff pick is read under photos/, any other
            // post under videos/.
            String path = "user_content/" + (post.isStaffPick() ? "photos/" : "videos/") + post.getMediaId();
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
            c.setRequestProperty("X-Access-Token", AppPrefs.getAccessToken(a));
            // The \A delimiter makes next() return the whole response body as one token.
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                assertEquals(liked, new JSONObject(in.next()).getBoolean("user_liked"));
            }
            Thread.sleep(1600); // the button takes one tap per 1.5 s
        }
        card.findViewById(R.id.moreButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The post menu is looked up by its fragment tag LIST_DIALOG. It is dismissed before the
        // comment button is tapped.
        DialogFragment menu = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("LIST_DIALOG");
        assertNotNull(menu);
        menu.dismiss();
        card.findViewById(R.id.commentButton).performClick();
        // Waits up to about 15 s for a CommentsFragment to be added, then asserts it is there,
        // since await itself never fails.
        ProfileJobsTest.await(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommentsFragment));
        assertTrue(a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CommentsFragment));
    }

    @Test
    public void complainStartsTheComplaintForThatPost() throws Exception {
        ExploreActivity a = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        FeedFragment feed = openTrending(a);
        Explorable post = feed.adapter.getItems().get(0);
        // Runs the Complain action on the first post directly, then skips started services until
        // the ComplaintService one.
        ShareAction.COMPLAIN.perform(feed, post, false, false);
        Intent started = shadowOf(a).getNextStartedService();
        while (started != null && !ComplaintService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(a).getNextStartedService();
        }
        assertEquals(post.getMediaId(), started.getLongExtra("OBJECT_ID", 0));
        // The default for IS_PHOTO is the opposite of the expected value, so a missing extra fails
        // the check rather than passing by chance.
        assertEquals(post.isStaffPick(), started.getBooleanExtra("IS_PHOTO", !post.isStaffPick()));
    }

    @Test
    public void ownPostsInTheFeedTabAreNotRecommended() throws Exception {
        // The own flag below needs an item whose owner id is 1, the id this sign-in is expected to
        // receive from the server.
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"facebook\",\"token\":\"fb-alex\"}"),
                RuntimeEnvironment.getApplication());
        ExploreActivity a = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        a.findViewById(R.id.tabFeed).performClick();
        FeedFragment[] feed = new FeedFragment[1];
        ProfileJobsTest.await(() -> {
            // Only a resumed FeedFragment counts, so a fragment left behind another screen is not
            // taken. The one-element array lets the lambda hand the match out.
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (f instanceof FeedFragment && f.isResumed()) feed[0] = (FeedFragment) f;
            return feed[0] != null && feed[0].adapter != null && !feed[0].adapter.getItems().isEmpty();
        });
        boolean own = false;
        for (Explorable e : feed[0].adapter.getItems()) {
            // The |= keeps own true once any item belongs to the signed-in user.
            own |= e.getOwner().id == 1;
            assertFalse(e.isPromoted()); // "Recommended for you" marks promoted posts only
        }
        assertTrue(own);
    }
}
