/*
 * Checks that UpdateService fills the local catalogue and that the Tricks tab then browses it. The
 * test signs in, launches ExploreActivity, takes UpdateService's intent from the started-service
 * queue and runs it synchronously, then checks the DAO counts. It then walks sport, category,
 * trick list and trick, and presses back. Helpers pump the main looper while they search fragments
 * (recursing into child managers) and lists, and read row text by id or from the first non-empty
 * TextView.
 */
package app.trick;

import com.obretia.ride_allinone.controller.StartFlowTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.databinding.font.DaoSession;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.service.UpdateService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 and 24: UpdateService fills the catalogue, then the Tricks tab browses sport -> category -> tricks -> a trick and back. */
@RunWith(RobolectricTestRunner.class)
public class TrickCatalogueBrowseTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("riders.api.base");
    }

    @Test
    public void syncedCatalogueIsBrowsedFromTheTricksTab() throws Exception {
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        AppPrefs.saveUserProfile(StartFlowTest.post(server, "oauth/authenticate", "{\"provider\":\"vk\",\"code\":\"browse-test\"}"),
                RuntimeEnvironment.getApplication());
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        Intent started;
        // Discards other started services until UpdateService's intent is found; started ends null
        // if it never was.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !UpdateService.class.getName().equals(started.getComponent().getClassName())) { }
        assertNotNull(started);
        Robolectric.buildIntentService(UpdateService.class, started).create().handleIntent();

        DaoSession db = AppComponent.getComponent().getDaoSession();
        // These counts are what the server's catalogue holds after the sync.
        assertEquals(2, db.getSportDao().count());
        assertEquals(4, db.getCategoryDao().count());

        RadioButton first = explore.findViewById(R.id.tabTricks), other = explore.findViewById(R.id.tabFeed);
        // The tab shown first must be checked and drawn in a colour different from another tab.
        assertTrue("the tab shown first reads as the current one", first.isChecked());
        assertNotEquals(first.getCurrentTextColor(), other.getCurrentTextColor());

        ListView sports = listOf(await(explore, SportListFragment.class), 2);
        assertEquals("Skateboarding", text(sports, 0));
        sports.getAdapter().getView(0, null, sports).performClick();

        ListView categories = listOf(await(explore, CategoryListFragment.class), 1);
        int flat = -1;
        // The category is found by its text, not its position. If it is missing, flat stays -1 and
        // getView(-1) fails.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) if ("Flat ground".equals(text(categories, i))) flat = i;
        categories.getAdapter().getView(flat, null, categories).performClick();

        ListView tricks = listOf(await(explore, TrickListFragment.class), 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tricks.getAdapter().getCount(); i++) names.add(text(tricks, i));
        assertEquals("Ollie", names.get(0));
        assertEquals("Kickflip", names.get(1));

        // Idles so the list is laid out and child 0 exists before its row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tricks.performItemClick(tricks.getChildAt(0), 0, 0); // the row on screen
        await(explore, TrickFragment.class);
        explore.onBackPressed();
        // Advances the looper clock by a second so the slide animations finish before the position
        // is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the screens slide
        ListView back = listOf(await(explore, TrickListFragment.class), 1);
        int[] at = new int[2];
        back.getLocationOnScreen(at);
        // An x of 0 means the list is back at the left edge, not left offset by the slide.
        assertEquals("Back brings the list onto the screen", 0, at[0]);
        assertTrue(back.isShown());
    }

    private static Fragment await(ExploreActivity explore, Class<?> type) throws InterruptedException {
        // Up to 300 rounds of idling and sleeping 10 ms, about 3 s, before the fragment counts as
        // not shown.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = find(explore.getSupportFragmentManager(), type);
            if (f != null && f.getView() != null) return f;
            Thread.sleep(10);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return f;
            // Searches depth-first through child managers of added fragments only, and returns the
            // first match.
            Fragment c = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (c != null) return c;
        }
        return null;
    }

    /** The fragment's list once it holds at least min rows (the tasks load off the main thread). */
    private static ListView listOf(Fragment f, int min) throws InterruptedException {
        ListView list = firstList(f.getView());
        // Polls for up to about 3 s. Afterwards only the adapter's presence is asserted, not the
        // row count, so callers that index rows fail there if too few arrived.
        for (int i = 0; i < 300 && (list.getAdapter() == null || list.getAdapter().getCount() < min); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getAdapter());
        return list;
    }

    private static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = firstList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static String text(ListView list, int position) {
        // Passing a null convertView inflates a new row, so the text comes from the adapter
        // whatever is on screen.
        View row = list.getAdapter().getView(position, null, list);
        TextView term = row.findViewById(R.id.term);
        if (term != null) return term.getText().toString();
        // Rows without an R.id.term view fall back to the first non-empty TextView found
        // depth-first, or null if there is none.
        return firstText(row);
    }

    private static String firstText(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String s = firstText(((ViewGroup) v).getChildAt(i));
            if (s != null && !s.isEmpty()) return s;
        }
        return null;
    }
}
