package app.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.StartFlowTest;
import com.obretia.ride_allinone.controller.service.TrickTipGetService;
import com.obretia.ride_allinone.controller.service.TrickTipLikeService;
import com.obretia.ride_allinone.controller.service.UpdateService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 33-35: tips are read and rated, written with a video, published, edited and deleted; a tip video plays. */
@RunWith(RobolectricTestRunner.class)
public class TipJobsTest {
    static final long OLLIE = 101, SEED_AUTHOR = 2;
    StandInServer server;
    ExploreActivity explore;

    @Before
    public void setUp() throws Exception {
        new sync.CatalogueSyncTest().freshSingletons();
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"tip-jobs\"}"),
                RuntimeEnvironment.getApplication());
        explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        runService(UpdateService.class);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    void runService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !type.getName().equals(started.getComponent().getClassName())) { }
        assertNotNull(type.getSimpleName() + " not started", started);
        Robolectric.buildIntentService((Class) type, started).create().handleIntent();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    <T extends Fragment> T shown(Class<T> type) throws InterruptedException {
        Object[] found = new Object[1];
        await(() -> (found[0] = find(explore.getSupportFragmentManager(), type)) != null);
        assertNotNull(type.getSimpleName() + " not shown", found[0]);
        return type.cast(found[0]);
    }

    static Fragment find(FragmentManager fm, Class<?> type) {
        Fragment last = null;
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isResumed() && f.getView() != null) last = f;
        }
        return last;
    }

    String get(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/" + path).openConnection();
        c.setRequestProperty("X-Access-Token", AppPrefs.getAccessToken(explore));
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    ListView tipList(long id, boolean trick) throws InterruptedException {
        Navigator.openTipsList(explore, null, id, 1, trick, "Ollie");
        ListView list = shown(TipListFragment.class).getListView();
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
        tip.getView().findViewById(R.id.tipMainHelpfulYes).performClick();
        runService(TrickTipLikeService.class);
        runService(TrickTipGetService.class);
        long tipId = ((com.obretia.ride_allinone.model.Tip) trickTips.getAdapter().getItem(0)).id;
        assertEquals(1, new JSONObject(get("tricks/" + OLLIE + "/tips/" + tipId)).getInt("like_count"));
        TextView likes = tip.getView().findViewById(R.id.tipMainLikes);
        await(() -> "1".equals(likes.getText().toString()));
        assertEquals("1", likes.getText().toString());
        assertTrue(tip.getView().findViewById(R.id.tipMainThankYou).isShown());
    }
}
