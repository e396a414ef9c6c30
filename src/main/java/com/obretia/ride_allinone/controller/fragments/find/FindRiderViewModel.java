/*
 * Filter screen for the rider search, bound to a layout that reads its place and sport names. It
 * holds place, sport and query from saved state or arguments, opens the place and sport pickers,
 * takes their results in restoreState, and on submit sends all filters to the target fragment and
 * closes. Static helpers read the same bundle keys for other classes: display names, an analytics
 * label and the coach search's request parameters. The wait flag keeps the screen open while a
 * picker is launched and the search view loses focus.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.ActionBarOption;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;

import addmedia.BaseFragment;
import addmedia.StateRestorer;

import app.databinding.FindRiderBindingBase;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import java.util.Map;

import app.prefs.TrickRepository;

public class FindRiderViewModel
        extends BaseFragment
        implements StateRestorer, android.widget.SearchView.OnQueryTextListener,
        View.OnFocusChangeListener {

    private String placeId;
    private String placeName;
    private long sportId;
    private String sportName;
    /**
     * Set before opening a picker and cleared in onResume; while set, losing focus does not close
     * the screen.
     */
    private boolean wait;
    private FindRiderBindingBase find_res_binding_base;
    private String query;

    /**
     * The current location gives null, so it counts as no place; otherwise the stored name or the
     * given default is returned.
     */
    public static String resolvePlaceNameArg(Bundle bundle, String returnInConectMode) {
        String placeId = bundle.getString("PLACE_ID", null);
        if (LocationFilters.isCurrentLocation(placeId)) {
            return null;
        }
        return bundle.getString("PLACE_NAME", returnInConectMode);
    }

    /**
     * Gives the fixed label current for the current location or when no name is stored.
     */
    public static String resolvePlaceNameOrCurrent(Bundle bundle, String returnInDisConectMode) {
        String placeId = bundle.getString("PLACE_ID", null);
        if (LocationFilters.isCurrentLocation(placeId)) {
            return "current";
        }
        return bundle.getString("PLACE_NAME", "current");
    }

    public static String getQueryArg(Bundle bundle) {
        return bundle.getString("QUERY", "");
    }

    /**
     * All sports (sport id 0 when absent, judged by FindSportFragment.isAllSports) gives null;
     * otherwise the stored name or the default.
     */
    public static String resolveSportNameArg(Bundle bundle, String returnInDisConectMode) {
        long sportId = bundle.getLong("SPORT_ID", 0L);
        if (FindSportFragment.isAllSports(sportId)) {
            return null;
        }
        return bundle.getString("SPORT_NAME", returnInDisConectMode);
    }

    /**
     * Looks the sport up through TrickRepository; a failed lookup is logged and yields an empty
     * string.
     */
    public static String resolveSportLabel(Bundle bundle) {
        try {
            long sportId = bundle.getLong("SPORT_ID", 0L);
            if (FindSportFragment.isAllSports(sportId)) {
                return "all";
            }
            return TrickRepository.getSport(bundle.getLong("SPORT_ID")).getName();
        } catch (RidersException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The labels default to current location and all sports, so a missing bundle or key leaves
     * them; saved state is preferred over the fragment arguments.
     */
    private void readArguments(Bundle bundle) {
        placeName = getString(R.string.findRidersLocationCurrent);
        sportName = getString(R.string.findRidersFilterAllSports);
        if (bundle == null) {
            bundle = getArguments();
        }
        if (bundle != null) {
            placeId = bundle.getString("PLACE_ID", null);
            placeName = bundle.getString("PLACE_NAME", getString(R.string.findRidersLocationCurrent));
            sportId = bundle.getLong("SPORT_ID", 0L);
            sportName = bundle.getString("SPORT_NAME", getString(R.string.findRidersFilterAllSports));
            query = bundle.getString("QUERY", "");
        }
    }

    private void openSearchView(FragmentActivity activity) {
        ActionBarOption.expandAndSetSearchQuery(activity, query, false);
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.FIND_RIDERS_FILTER;
    }

    public String getPlaceName() {
        return placeName;
    }

    public String getSportName() {
        return sportName;
    }

    public void onLocationTapped() {
        Analytics.trackEvent(AnalyticsCategory.SEARCH, "Location : Tap", "");
        // Set before navigating so the focus loss from leaving does not close this screen.
        wait = true;
        Navigator.openPlaceSearch(getActivity(), this);
    }

    public void onSportTapped() {
        Analytics.trackEvent(AnalyticsCategory.SEARCH, "Sport : Tap", "");
        wait = true;
        Navigator.openSportsSearch(this.getActivity(), this, sportId);
    }

    /**
     * Reverts to the current location and makes the layout re-read the name.
     */
    public void resetLocation() {
        placeId = null;
        placeName = getString(R.string.findRidersLocationCurrent);
        find_res_binding_base.invalidateAll();
    }

    public boolean hasPlaceFilter() {
        return !LocationFilters.isCurrentLocation(placeId);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        readArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        find_res_binding_base = DataBindingUtil.inflate(layoutInflater, R.layout.find_riders_filter, viewGroup, false);
        find_res_binding_base.setFindRiderViewModel(this);
        return find_res_binding_base.getRoot();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        try {
            // Losing focus closes the screen, but only while resumed and not waiting on a picker.
            if (!b && isResumed() && !wait) {
                getSettings().onBackPressed();
            }
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        query = s;
        return true;
    }

    /**
     * The target fragment gets all filters plus the submitted text, even when empty; the screen
     * closes whether or not a target took them.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        Fragment fragment = getTargetFragment();
        if (fragment instanceof StateRestorer) {
            Bundle bundle = new Bundle();
            bundle.putLong("SPORT_ID", sportId);
            bundle.putString("SPORT_NAME", sportName);
            bundle.putString("PLACE_ID", placeId);
            bundle.putString("PLACE_NAME", placeName);
            bundle.putString("QUERY", s);
            ((StateRestorer) fragment).restoreState(bundle);
        }
        try {
            getSettings().onBackPressed();
        } catch (RidersException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on return from a picker. The search view opens 500 ms later, posted on the root
        // view, with the activity captured now.
        wait = false;
        try {
            final FragmentActivity activity = getSettings();
            getRootView2().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openSearchView(activity);
                }
            }, 500);
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the keys readArguments reads, so a recreated screen gets the same filters back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("PLACE_ID", placeId);
        bundle.putString("PLACE_NAME", placeName);
        bundle.putLong("SPORT_ID", sportId);
        bundle.putString("SPORT_NAME", sportName);
        bundle.putString("QUERY", query);
    }

    /**
     * A place id is sent as place_id, except the everywhere id, which sends no place filter, and
     * the current-location id; a missing id also sends filter_geo 1. A stored QUERY becomes q, and
     * a sport id of 0 sends no discipline. Example: no PLACE_ID and SPORT_ID 5 give filter_geo=1
     * and discipline=5.
     */
    static void putQueryParams(Bundle arguments, Map<String, String> params) {
        String placeId = arguments.getString("PLACE_ID", null);
        if (placeId != null) {
            params.put("place_id", placeId);
            params.remove("filter_geo");
            if (LocationFilters.isEverywhere(placeId)) {
                params.remove("place_id");
            } else if (LocationFilters.isCurrentLocation(placeId)) {
                // The current location is sent as a geo filter instead of a place id
                params.remove("place_id");
                params.put("filter_geo", "1");
            }
        } else {
            params.remove("place_id");
            params.put("filter_geo", "1");
        }

        if (arguments.containsKey("QUERY")) {
            params.put("q", arguments.getString("QUERY"));
        } else {
            params.remove("QUERY");
        }

        long sportId = arguments.getLong("SPORT_ID", 0L);
        if (sportId != 0) {
            params.put("discipline", Long.toString(sportId));
        } else {
            params.remove("discipline");
        }
    }

    /**
     * Each value is replaced only if the picker's bundle supplies it; otherwise the current field
     * is kept. As in resetLocation, the binding is told to read them again.
     */
    @Override
    public void restoreState(Bundle bundle) {
        sportId = FindSportFragment.getSelectedSportIndex(bundle, sportId);
        sportName = FindSportFragment.getSportStrings(bundle, sportName);
        placeId = LocationFilters.getSelectedLocation(bundle, placeId);
        placeName = LocationFilters.getLocationStrings(bundle, placeName);
        find_res_binding_base.invalidateAll();
    }

}
