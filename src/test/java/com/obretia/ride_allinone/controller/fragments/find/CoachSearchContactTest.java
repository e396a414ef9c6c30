/*
 * Runs the Search tab of ExploreActivity from end to end against a local StandInServer, with
 * English set and a user signed up before each test. One test gives CoachListFragment a location
 * and waits for coaches. It then opens a coach's page, sends an e-mail through
 * FindRidersContactEmailActivity, and, once the server is stopped, checks that ApiService's cache
 * still answers the same coach/search query. The other test grants location permission, simulates
 * a device fix, and walks the filter's place search, sport list and "use current location" row,
 * checking what each one hands back to FindRiderViewModel. Both rely on idle, await and find,
 * which pump the main looper and search the nested fragment tree until a fragment is added and has
 * a view.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.databinding.CoachOfferBindingBase;
import app.databinding.ContactEmailBindingBase;
import app.databinding.FindRiderBindingBase;
import app.databinding.FindRidersItemBindingBase;
import app.databinding.LocationItemBinding;
import app.databinding.SearchListBinding;
import app.databinding.SportListBinding;
import app.prefs.AppPrefs;

import backend.StandInServer;

import com.google.android.gms.common.api.GoogleApiClient;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.EmailSignUpTest;
import com.obretia.ride_allinone.controller.ExploreActivity;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.model.ApiService;
import com.obretia.ride_allinone.presenter.response.CoachItem;
import com.obretia.ride_allinone.presenter.response.CoachesResponse;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import requests.ApiUrls;
import rx.Observable;

/** Jobs 44-46: the Search tab lists coaches from coach/search; picking a place (or the current location) for it; a coach's page; writing to the coach. */
@RunWith(RobolectricTestRunner.class)
public class CoachSearchContactTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        System.setProperty("riders.api.base", server.baseUrl());
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        AppPrefs.setAppLanguage(RuntimeEnvironment.getApplication(), "en");
        // Runs after the address is published, so each test starts with a signed-up user on this
        // server.
        EmailSignUpTest.submit("Ann Lee", "rider@example.com", "secret1");
    }

    @After
    public void tearDown() {
        // The first test stops the server itself and nulls the field, so stopping it again here is
        // skipped.
        if (server != null) server.stop();
        System.clearProperty("riders.api.base");
    }

    @Test
    public void coachFoundOpenedAndWrittenTo() throws Exception {
        ActivityController<ExploreActivity> screen = Robolectric.buildActivity(ExploreActivity.class).setup();
        ExploreActivity explore = screen.get();
        ((RadioGroup) explore.findViewById(R.id.tabRadioGroup)).check(R.id.tabSearch);
        // Switching tabs adds the fragment asynchronously, so the test waits for it rather than
        // looking it up at once.
        CoachListFragment search = (CoachListFragment) await(explore, CoachListFragment.class);
        Location here = new Location("test");
        here.setLatitude(59.93);
        here.setLongitude(30.33);
        // The fix (59.93, 30.33) is handed straight to the fragment, without going through
        // LocationManager.
        search.onLocationChanged(here);
        // Leaving the screen before the answer arrives: onResume loads the search again and keeps it in the cache.
        screen.pause().resume();
        CoachListAdapter adapter = (CoachListAdapter) ((UltimateRecyclerView) search.getView().findViewById(R.id.coachListView)).getAdapter();
        // Waits up to 1500 rounds of idle(), about 15 s, for the search answer to fill the
        // adapter.
        for (int i = 0; i < 1500 && adapter.getItems().isEmpty(); i++) idle();
        assertFalse(adapter.getItems().isEmpty());
        CoachItem coach = adapter.getItems().get(0);
        assertNotNull(coach.getCoach());

        // The row opens the coach page; its "Write" link opens the e-mail form.
        ViewGroup rows = ((UltimateRecyclerView) search.getView().findViewById(R.id.coachListView)).mRecyclerView;
        // The adapter can hold items before the RecyclerView has laid out any rows, so the test
        // also waits for the first child view.
        for (int i = 0; i < 300 && rows.getChildCount() == 0; i++) idle();
        ((FindRidersItemBindingBase) DataBindingUtil.getBinding(rows.getChildAt(0))).coachItemLayout.performClick();
        CoachDetailFragment detail = (CoachDetailFragment) await(explore, CoachDetailFragment.class);
        // The page opened must belong to the clicked coach: its id matches that coach's user id.
        assertEquals(coach.getCoach().getUser().getUserId(), detail.getCoachId());
        ((CoachOfferBindingBase) DataBindingUtil.getBinding(detail.getView())).coachOfferSubtitle.performClick();
        Intent compose = shadowOf(explore).getNextStartedActivity();
        assertEquals(FindRidersContactEmailActivity.class.getName(), compose.getComponent().getClassName());

        FindRidersContactEmailActivity contact = Robolectric.buildActivity(FindRidersContactEmailActivity.class, compose).setup().get();
        ContactEmailBindingBase binding = DataBindingUtil.getBinding(((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0));
        // With the message field still empty, sending is expected to stop at the
        // emptyValueIsNotAllowed toast.
        contact.presenter.confirmSend();
        assertEquals(contact.getString(R.string.emptyValueIsNotAllowed), ShadowToast.getTextOfLatestToast());

        binding.emailField.setText("Can you teach me a kickflip?");
        contact.presenter.onEmailEntered("rider@example.com");
        // The activity finishing is the sign that the message went out.
        for (int i = 0; i < 1500 && !contact.isFinishing(); i++) idle();
        assertTrue(contact.isFinishing());

        // The cache answers the same query again, with the server gone.
        server.stop();
        // Nulling the field also tells tearDown not to stop the server a second time.
        server = null;
        String url = ApiUrls.baseUriBuilder().appendPath("coach").appendPath("search").toString();
        Map<String, String> query = new HashMap<>();
        query.put("latitude", "59.93");
        query.put("longitude", "30.33");
        // The test expects this key, the URL followed by the map's text, to match the key the
        // fragment's search stored.
        FindRiderViewModel.putQueryParams(new Bundle(), query);
        List<CoachesResponse> cached = new ArrayList<>();
        List<Throwable> failed = new ArrayList<>();
        // The fallback Observable only errors, so any value that reaches cached came from the
        // cache, and a miss shows up in failed as "not cached".
        ApiService.getInstance().<CoachesResponse>cached(Observable.error(new AssertionError("not cached")), url + query, false, false)
                .subscribe(cached::add, failed::add);
        idle();
        // Comparing with an empty list puts any error in the failure message.
        assertEquals(new ArrayList<Throwable>(), failed);
        // The cached answer must hold as many results as the list shows.
        assertEquals(adapter.getItems().size(), cached.get(0).getResults().size());
    }

    @Test
    public void placePickedByAutocompleteReplacesTheDistanceFilter() throws Exception {
        // Both permissions are granted ahead of time, so the Search tab's location request
        // proceeds with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // the catalogue synced at an earlier start gives the filter its sports
        Robolectric.buildIntentService(UpdateService.class, new Intent(explore, UpdateService.class)).create().handleIntent();
        // Taken before switching tabs, so the test can later check that its view was torn down.
        Fragment firstTab = explore.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
        explore.findViewById(R.id.tabSearch).performClick();
        // The first visit (asking for the location) shows the coach list at once, in place of the first tab's list.
        CoachListFragment search = (CoachListFragment) find(explore.getSupportFragmentManager(), CoachListFragment.class);
        assertTrue(search.isResumed());
        // A null view means the first tab's view was destroyed, not just hidden.
        assertNull(firstTab.getView());
        // The device is in Moscow: no coach within the distance filter.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location moscow = new Location(provider);
            moscow.setLatitude(55.75);
            moscow.setLongitude(37.62);
            moscow.setTime(System.currentTimeMillis());
            shadowOf(explore.getSystemService(LocationManager.class)).simulateLocation(moscow);
        }
        View noResults = search.getView().findViewById(R.id.findRidersSearchNoResultsContainer);
        for (int i = 0; i < 1500 && noResults.getVisibility() != View.VISIBLE; i++) idle();
        assertEquals(View.VISIBLE, noResults.getVisibility());

        // A snapshot of existing clients, so the later check concerns only clients created while
        // the place list was open.
        Set<GoogleApiClient> earlier = new HashSet<>(GoogleApiClient.getAllClients());
        search.openFilter();
        FindRiderViewModel filter = (FindRiderViewModel) await(explore, FindRiderViewModel.class);
        filter.onLocationTapped();
        FindLocationFragment places = (FindLocationFragment) await(explore, FindLocationFragment.class);
        SearchListBinding list = DataBindingUtil.getBinding(places.getView());
        // At least five rows must be present, because row 4 is read next.
        for (int i = 0; i < 1500 && list.listView.getAdapter().getCount() < 5; i++) idle();
        assertEquals("London", title(list, 4));
        // With submit false, only the query text changes, and the list is expected to narrow to
        // two rows.
        list.searchView.setQuery("peters", false);
        for (int i = 0; i < 1500 && list.listView.getAdapter().getCount() != 2; i++) idle();
        assertEquals("Saint Petersburg, Saint Petersburg, Russia", title(list, 0));
        list.listView.getAdapter().getView(0, null, list.listView).performClick();

        // The same instance comes back: the filter is returned to, not rebuilt.
        assertEquals(filter, await(explore, FindRiderViewModel.class));
        assertEquals("Saint Petersburg, Saint Petersburg, Russia", filter.getPlaceName());
        // the place list's connection ends with its view
        assertTrue(GoogleApiClient.getAllClients().stream().noneMatch(c -> !earlier.contains(c) && c.isConnected()));
        assertEquals(filter.getPlaceName(), ((FindRiderBindingBase) DataBindingUtil.getBinding(filter.getView())).riderLocation.getText().toString());
        // and a sport: the list's header then names both, with the coaches found still in sight below it
        filter.onSportTapped();
        SportListBinding sports = DataBindingUtil.getBinding(await(explore, FindSportFragment.class).getView());
        for (int i = 0; i < 1500 && sports.listView.getAdapter().getCount() < 2; i++) idle();
        // Row 1 is picked. The wait above ensures at least two rows exist.
        sports.listView.getAdapter().getView(1, null, sports.listView).performClick();
        assertEquals(filter, await(explore, FindRiderViewModel.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the filter opens its search field after half a second
        // Submitting an empty query runs the search with the chosen place and sport.
        filter.onQueryTextSubmit("");
        await(explore, CoachListFragment.class);
        CoachListAdapter adapter = (CoachListAdapter) ((UltimateRecyclerView) search.getView().findViewById(R.id.coachListView)).getAdapter();
        for (int i = 0; i < 1500 && adapter.getItems().isEmpty(); i++) idle();
        assertEquals(2L, adapter.getItems().get(0).getUser().getUserId());
        assertEquals("0.0 km", adapter.getItems().get(0).getDistance());
        ViewGroup found = ((UltimateRecyclerView) search.getView().findViewById(R.id.coachListView)).mRecyclerView;
        for (int i = 0; i < 300 && found.getChildCount() == 0; i++) idle();
        // A row that is shown and has a nonzero height means the result is laid out and visible,
        // not collapsed under the header.
        assertTrue("the coach found is seen", found.getChildCount() > 0 && found.getChildAt(0).isShown() && found.getChildAt(0).getHeight() > 0);

        // "Use current location" comes back as it is (no geocoding here) and drops the place filter.
        search.openFilter();
        FindRiderViewModel again = (FindRiderViewModel) await(explore, FindRiderViewModel.class);
        again.onLocationTapped();
        SearchListBinding rows = DataBindingUtil.getBinding(await(explore, FindLocationFragment.class).getView());
        for (int i = 0; i < 500 && rows.listView.getAdapter().getCount() < 5; i++) idle();
        // Row 0 is the "use current location" entry.
        assertEquals(explore.getString(R.string.findRidersLocationUseCurrent), title(rows, 0));
        rows.listView.getAdapter().getView(0, null, rows.listView).performClick();
        assertEquals(again, await(explore, FindRiderViewModel.class));
        assertEquals(explore.getString(R.string.findRidersLocationCurrent), again.getPlaceName());
        // Picking current location leaves a place name but clears the place filter.
        assertFalse(again.hasPlaceFilter());
    }

    private static String title(SearchListBinding list, int row) {
        // Builds a fresh row view from the adapter and reads its bound title, rather than using
        // the rows on screen.
        LocationItemBinding item = DataBindingUtil.getBinding(list.listView.getAdapter().getView(row, null, list.listView));
        return item.titleView.getText().toString();
    }

    private static void idle() throws InterruptedException {
        // The sleep lets real-time work on other threads move forward. idle() then runs what those
        // threads posted to the main looper.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment await(ExploreActivity explore, Class<?> type) throws InterruptedException {
        // Up to 300 rounds, about 3 s. A fragment that is added but has no view yet is passed over
        // until its view exists.
        for (int i = 0; i < 300; i++) {
            idle();
            Fragment f = find(explore.getSupportFragmentManager(), type);
            if (f != null && f.getView() != null) return f;
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Searches depth first, checking each added fragment before its children. Fragments that are
     * not added are skipped along with their children. Returns null when nothing matches.
     */
    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return f;
            Fragment c = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (c != null) return c;
        }
        return null;
    }
}
