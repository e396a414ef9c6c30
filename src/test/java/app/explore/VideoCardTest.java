/*
 * Checks that tapping a video card's poster starts its VideoView, and that a buffering completion
 * arriving more than a second after preparation becomes one CDN report on the StandInServer. The
 * test fakes a connected Wi-Fi network, builds the explore activity, runs the UpdateService it
 * started, and searches the trending feed for a card with a visible play button. Robolectric runs
 * neither services nor real media, so the test calls the prepared and buffering callbacks itself.
 * It then runs CdnTrackingService explicitly before reading the reports the server recorded.
 */
package app.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import addmedia.FeedFragment;
import addmedia.FeedJobsTest;

import backend.StandInServer;

import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.utils.cdntrack.CdnTrackingService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

/** Job 11: a video card plays its video, and a slow download is reported to hello's network_report_url. */
@RunWith(RobolectricTestRunner.class)
public class VideoCardTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    /**
     * Walks the started services in order, discarding intents of other classes, until one of the
     * given class appears. Returns null if none is queued. Discarded intents are gone for later
     * calls.
     */
    private Intent nextService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null
                && !type.getName().equals(started.getComponent().getClassName())) { }
        return started;
    }

    /** The first laid-out card showing a play button. */
    private static ExploreDetailsHolder videoCard(FeedFragment feed) throws Exception {
        // Scrolls one position at a time and idles 100 ms so each holder is laid out and bound
        // before findViewHolderForAdapterPosition is called. Returns null when no bound card shows
        // a play button.
        RecyclerView list = feed.getRecyclerView().mRecyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h instanceof ExploreDetailsHolder && ((ExploreDetailsHolder) h).media.playView.getVisibility() == View.VISIBLE) {
                return (ExploreDetailsHolder) h;
            }
        }
        return null;
    }

    @Test
    public void videoCardPlaysAndASlowDownloadIsReported() throws Exception {
        // A connected Wi-Fi network is registered before the activity exists, so any connectivity
        // check during the test sees one.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The activity starts UpdateService. Running it here lets its work finish before the feed
        // is opened.
        Robolectric.buildIntentService(UpdateService.class, nextService(UpdateService.class)).create().handleIntent();
        ExploreDetailsHolder card = videoCard(FeedJobsTest.openTrending(activity));
        assertNotNull(card);

        card.media.poster.performClick();
        ShadowVideoView video = shadowOf(card.media.videoView);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        String url = video.getVideoURIString();
        // The one-element array lets the anonymous player pass the registered listener out of its
        // override.
        MediaPlayer.OnBufferingUpdateListener[] buffering = new MediaPlayer.OnBufferingUpdateListener[1];
        // This player only records the buffering listener instead of installing it, so the test
        // can invoke that listener directly.
        MediaPlayer player = new MediaPlayer() {
            @Override
            public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
                buffering[0] = listener;
            }
        };
        video.getOnPreparedListener().onPrepared(player);
        Thread.sleep(1100); // a download slower than 1 s (wall clock) is reported
        // Reporting 100 percent buffered marks the download as done after the wait above.
        buffering[0].onBufferingUpdate(player, 100);
        // The report is expected to leave through a started CdnTrackingService. That service must
        // be run here for the server to receive anything.
        Robolectric.buildIntentService(CdnTrackingService.class, nextService(CdnTrackingService.class)).create().handleIntent();

        // Exactly one report is expected, and its requested_url must be the URI the VideoView was
        // given.
        assertEquals(1, server.cdnReports().size());
        JSONObject report = new JSONObject(server.cdnReports().get(0));
        assertEquals(url, report.getString("requested_url"));
        assertEquals("Success", report.getString("status"));
    }
}
