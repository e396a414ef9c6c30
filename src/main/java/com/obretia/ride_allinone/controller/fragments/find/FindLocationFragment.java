/*
 * Lets the user choose a search location. LocationFilters builds the view, owns the place search
 * and saves its state, while PlaceSearchHelper builds the requests and handles a newly found
 * location. Picking a city usually sends the target fragment a bundle with the place id, a label
 * and the coordinates, then closes the screen. Picking the current location while the
 * LOCATION_STRINGS argument is false first requests a device location instead.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.presenter.response.PopularCity;

import addmedia.BaseFragment;
import addmedia.StateRestorer;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import app.request.Request;

public class FindLocationFragment extends BaseFragment {
    protected LocationFilters locationController;

    /**
     * When the flag is false, picking the current location requests a device location instead of
     * returning at once.
     */
    public static void putLocationStrings(Bundle bundle, boolean currentLocationStrings) {
        bundle.putBoolean("LOCATION_STRINGS", currentLocationStrings);
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.FIND_RIDERS_LOCATIONS;
    }

    public void onCityPicked(PopularCity city) {
        boolean current = LocationFilters.isCurrentLocation(city.getPlaceId());
        Analytics.trackEvent(AnalyticsCategory.SEARCH, "Location : Select", current ? "current" : city.getName());
        Bundle args = getArguments();
        // Null arguments skip the location request, so the city is returned directly.
        if (current && args != null && !args.getBoolean("LOCATION_STRINGS")) {
            requestLocation();
        } else {
            returnLocation(city, current);
        }
    }

    @Override
    public Request createTask(String url, String requestType) {
        return PlaceSearchHelper.createLocationRequest(url, requestType, this, getLatitude(), getLongitude());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created with the saved bundle before onCreateView, because the view, state saving and
        // cleanup all go through it.
        locationController = new LocationFilters(bundle, this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return locationController.createView(layoutInflater, viewGroup, bundle, this);
    }

    @Override
    public void onDestroyView() {
        // The place search is disconnected together with the view.
        LocationFilters.getPlaceSearch(locationController).disconnect();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        locationController.cancelSubscription();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        locationController.saveState(outState);
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        PlaceSearchHelper.returnCurrentLocation(this);
    }

    /**
     * The label is the localized current-location text for the current place, otherwise the city
     * name, and is read through the target fragment, so one must be set. Only a StateRestorer
     * target receives the bundle; the screen then closes through the activity's back press.
     */
    private void returnLocation(PopularCity city, boolean current) {
        Fragment targetFragment = getTargetFragment();
        Bundle bundle = new Bundle();
        bundle.putString("SELECTED_LOCATION", city.getPlaceId());
        bundle.putString("LOCATION_STRINGS", current ? targetFragment.getString(R.string.findRidersLocationCurrent) : city.getName());
        bundle.putDouble("LATITUDE", city.getLatitude());
        bundle.putDouble("LONGITUDE", city.getLongitude());

        if (targetFragment instanceof StateRestorer) {
            ((StateRestorer) targetFragment).restoreState(bundle);
        }

        try {
            getSettings().onBackPressed();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }
}
