/*
 * Checks that the Explore screen's title menu opens two feeds: Nearby, which waits for a device
 * location, and a sport's Discover feed. The test first syncs the catalogue by running
 * UpdateService, then opens ExploreActivity on the feed tab. It uses pick to tap menu rows by
 * their title. It uses loaded to wait for the FeedFragment whose advanced_newsfeed argument
 * matches a key and whose adapter holds items. Location reaches the app by pushing fixes into the
 * shadow LocationManager once the app has registered a listener.
 */
package com.obretia.ride_allinone.controller;

import static addmedia.MediaJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import addmedia.FeedFragment;

import app.prefs.AppPrefs;

import backend.StandInServer;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.model.Explorable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 11: the feed menu (title spinner) opens Nearby, located through the device, and a sport's Discover feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedMenuTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test assigns this before calling pick or loaded, and both helpers read it.
     */
    private ExploreActivity activity;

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

    /** Opens the menu from the title spinner and taps the entry with the given title. */
    private void pick(String title) {
        activity.findViewById(R.id.exploreSpinnerName).performClick();
        ViewGroup menu = activity.navView.findViewById(R.id.navList);
        // Every row whose text matches, ignoring case, is clicked, and each row is cast to
        // TextView. If no row matches, nothing is clicked and the later wait in loaded ends
        // without a feed.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equalsIgnoreCase(title)) menu.getChildAt(i).performClick();
        }
    }

    private FeedFragment loaded(String key) throws InterruptedException {
        // A one-element array lets the lambda passed to await record the fragment it finds, since
        // a lambda can't assign a local variable.
        FeedFragment[] feed = new FeedFragment[1];
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Each FeedFragment in the manager is expected to carry arguments; the key is
                // compared against its advanced_newsfeed string.
                if (f instanceof FeedFragment && key.equals(f.getArguments().getString("advanced_newsfeed"))) feed[0] = (FeedFragment) f;
            }
            // The wait ends only when the fragment exists, its adapter is set and holds at least
            // one item. If await gives up first, the returned value may be null or empty.
            return feed[0] != null && feed[0].adapter != null && !feed[0].adapter.getItems().isEmpty();
        });
        return feed[0];
    }

    @Test
    public void nearbyAndASportsDiscoverFeedOpenFromTheMenu() throws Exception {
        AppPrefs.setAppLanguage(app, "en");
        // Both location permissions are granted up front so the Nearby path can register for
        // location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = app.getSystemService(LocationManager.class);
        // the catalogue synced at an earlier start gives the menu its sports
        Robolectric.buildIntentService(UpdateService.class, new Intent(app, UpdateService.class)).create().handleIntent();
        activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.tabRadioGroup)).check(R.id.tabFeed);

        pick(app.getString(R.string.nearby));
        // Nearby loads only after a location arrives, so the test waits until a listener is
        // registered before sending one.
        await(() -> !shadowOf(gps).getLocationUpdateListeners().isEmpty());
        // A fix is sent for both the GPS and the network provider, so whichever one the app
        // listens on receives latitude 51.5, longitude -0.12, stamped with the current time.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location london = new Location(provider);
            london.setLatitude(51.5);
            london.setLongitude(-0.12);
            london.setTime(System.currentTimeMillis());
            shadowOf(gps).simulateLocation(london);
        }
        FeedFragment nearby = loaded("user_content/nearby");
        for (Explorable e : nearby.adapter.getItems()) {
            // Every nearby item must resolve to London, the city expected for those coordinates.
            assertEquals("London", e.getLocation().city);
        }

        pick("BMX");
        FeedFragment discover = loaded("discover");
        assertFalse(discover.adapter.getItems().isEmpty());
        for (Explorable e : discover.adapter.getItems()) {
            assertEquals("2", e.getShareUrl()); // the media's discipline (the getters' names are crossed)
        }
    }
}
