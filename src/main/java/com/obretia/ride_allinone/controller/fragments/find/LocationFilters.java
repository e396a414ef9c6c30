/*
 * Holds the location picker's data: a bound list that shows either the built-in entries and
 * popular cities or autocomplete results for the typed text. createView seeds the current-location
 * entry and, when allowed, the everywhere entry. It also wires the SearchView so each text change
 * cancels the previous autocomplete subscription and starts a new one through PlaceSearchHelper,
 * with results arriving on the main thread through the Observer methods. Popular cities from the
 * server are appended by addPopularCities, and both lists are saved and restored under matching
 * keys.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.presenter.response.Geocode;
import com.obretia.ride_allinone.presenter.response.PopularCity;

import java.util.ArrayList;
import java.util.List;

import app.databinding.SearchListBinding;
import app.prefs.AppUtils;

import me.tatarka.bindingcollectionadapter2.ItemBinding;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LocationFilters implements rx.Observer<List<LocationItemModel>>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Items shown on screen; popularCities keeps the list that is shown again whenever the query
     * is cleared.
     */
    public final ObservableList<LocationItemModel> locations;
    public final ItemBinding<LocationItemModel> locationItemBinding;
    private final ObservableList<LocationItemModel> popularCities;
    private final FindLocationFragment host;
    private final boolean showEverywhere;
    private rx.Subscription subscription;
    private PlaceSearchHelper placeSearch;

    LocationFilters(Bundle savedInstanceState, FindLocationFragment host) {
        this.host = host;
        this.locations = new ObservableArrayList<>();
        popularCities = new ObservableArrayList<>();
        locationItemBinding = ItemBinding.of(8, R.layout.find_riders_location_item);
        final Bundle arguments = host.getArguments();
        // Everywhere is offered unless arguments exist and hold false under the boolean
        // "LOCATION_STRINGS" key; missing arguments or a missing key both give true.
        this.showEverywhere = arguments == null || arguments.getBoolean("LOCATION_STRINGS", true);
        // Each restored item gets the host as its listener; a missing key leaves that list empty.
        if (savedInstanceState != null) {
            @SuppressWarnings("unchecked")
            ArrayList<LocationItemModel> locations = savedInstanceState != null ?
                    savedInstanceState.<LocationItemModel>getParcelableArrayList("LOCATION_STRINGS") : null;
            if (locations != null) {
                for (LocationItemModel item : locations) {
                    item.listener = host;
                    this.locations.add(item);
                }
            }
            locations = savedInstanceState.getParcelableArrayList("POPULAR_CITIES");
            if (locations != null) {
                for (LocationItemModel item : locations) {
                    item.listener = host;
                    this.popularCities.add(item);
                }
            }
        }
    }

    /**
     * Static readers for argument keys; arguments must not be null.
     */
    public static String getSelectedLocation(Bundle arguments, String defaultLocation) {
        return arguments.getString("SELECTED_LOCATION", defaultLocation);
    }

    public static String getLocationStrings(Bundle arguments, String defaultLocation) {
        return arguments.getString("LOCATION_STRINGS", defaultLocation);
    }

    /**
     * A null location counts as the current location, so an unset location is treated the same as
     * an explicit "CURRENT_LOCATION".
     */
    static boolean isCurrentLocation(String location) {
        return "CURRENT_LOCATION".equals(location) || location == null;
    }

    static boolean isEverywhere(String location) {
        return "EVERYWHERE".equals(location);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, final FindLocationFragment fragment) {

        // A new helper, and with it a new client, is built on every view creation, with this
        // object as both connection callback and failure listener. The fragment disconnects it
        // when the view is destroyed.
        placeSearch = new PlaceSearchHelper(container.getContext(), this, this);
        final SearchListBinding binding = DataBindingUtil.inflate(inflater, R.layout.find_riders_location_list, container, false);
        // Seeded only when empty, so a restored or repeated view does not add the built-in entries
        // twice; the first entry's label depends on showEverywhere.
        if (popularCities.isEmpty()) {
            final PopularCity popularCity0 = new PopularCity();
            popularCity0.setName(fragment.getString(showEverywhere ? R.string.findRidersLocationUseCurrent : R.string.profileBioCurrentLocation));
            popularCity0.setPlaceId("CURRENT_LOCATION");
            popularCities.add(new LocationItemModel(R.drawable.find_riders_current_location,
                    R.color.findRidersBlue, popularCity0, fragment));
            if (showEverywhere) {
                final PopularCity popularCity1 = new PopularCity();
                popularCity1.setName(fragment.getString(R.string.findRidersLocationAnywhere));
                popularCity1.setPlaceId("EVERYWHERE");
                popularCities.add(new LocationItemModel(R.drawable.find_riders_anywhere_location,
                        R.color.findRidersBlue, popularCity1, fragment));
            }
        }
        binding.setViewModel(this);
        binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Cancelling first drops the previous query's results, so only the newest text can
                // reach onNext; empty text shows popularCities again instead of searching.
                cancelSubscription();
                if (!newText.isEmpty()) {
                    subscription = placeSearch.autocomplete(newText, fragment)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(LocationFilters.this);
                } else {
                    locations.clear();
                    locations.addAll(popularCities);
                }
                // Returning false leaves the default SearchView handling in place.
                return false;
            }
        });
        // On a first view with nothing shown, the popular cities are displayed, and with
        // showEverywhere a "SELECTED_LOCATION" page is also requested. The place id check requires
        // the seeded current-location entry at index 0.
        if (popularCities.size() != 0 && "CURRENT_LOCATION".equals(popularCities.get(0).city.getPlaceId()) && locations.isEmpty()) {
            locations.addAll(popularCities);
            if (showEverywhere) {
                PlaceSearchHelper.returnSelectedLocation(fragment);
            }
        }
        // style the text field inside the SearchView
        int id = container.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        // The SearchView's inner text field is looked up by its platform id name; when the lookup
        // returns null the styling is skipped.
        final TextView searchText = binding.searchView.findViewById(id);
        if (searchText != null) {
            searchText.setTextColor(AppUtils.getColorCompat(container.getContext(), R.color.findRidersSearchTextColor));
            searchText.setHintTextColor(AppUtils.getColorCompat(container.getContext(), R.color.findRidersSearchBgColor));
            searchText.setTextSize(14.0F);
        }
        return binding.getRoot();
    }

    void cancelSubscription() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Turns a reverse geocode into a PopularCity with the city name and place id and hands it to
     * the fragment as the picked city.
     */
    void selectGeocode(Geocode response, FindLocationFragment fragment) {
        final PopularCity city = new PopularCity();
        city.setName(response.getCity());
        city.setPlaceId(response.getPlaceId());
        fragment.onCityPicked(city);
    }

    @Override
    public void onNext(List<LocationItemModel> list) {
        // Results replace the whole visible list, and a grey pin entry with an empty name and
        // place id is appended after them, so two predictions give three items.
        locations.clear();
        locations.addAll(list);
        final PopularCity city = new PopularCity();
        city.setName("");
        city.setPlaceId("");
        locations.add(new LocationItemModel(R.drawable.find_riders_location_pin,
                R.color.findRidersGrey, city, host));
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // host.getSettings() supplies the toast's context; if it throws RidersException the
        // failure is only logged.
        try {
            Toast.makeText(host.getSettings(), R.string.error, Toast.LENGTH_SHORT).show();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    /**
     * New cities are added to popularCities, but the visible list is replaced only when it holds
     * exactly two items, the count createView leaves when both built-in entries are shown. With
     * any other count the cities appear once the query is cleared. A second response is appended
     * after the first.
     */
    void addPopularCities(List<PopularCity> response, FindLocationFragment fragment) {
        for (PopularCity city : response) {
            popularCities.add(new LocationItemModel(R.drawable.find_riders_location_pin,
                    R.color.findRidersGrey, city, fragment));
        }
        if (locations.size() == 2) {
            locations.clear();
            locations.addAll(popularCities);
        }
    }

    /**
     * Writes the keys the constructor reads; empty lists are not written, so they come back empty.
     */
    void saveState(Bundle outState) {
        if (!locations.isEmpty()) {
            ArrayList<LocationItemModel> items = new ArrayList<>(locations.size());
            for (LocationItemModel model : locations) {
                items.add(model);
            }
            outState.putParcelableArrayList("LOCATION_STRINGS", items);
        }
        if (!popularCities.isEmpty()) {
            ArrayList<LocationItemModel> items = new ArrayList<>(popularCities.size());
            for (LocationItemModel model : popularCities) {
                items.add(model);
            }
            outState.putParcelableArrayList("POPULAR_CITIES", items);
        }
    }

    /**
     * These static accessors give other classes in this package access to private fields.
     */
    static ObservableList<LocationItemModel> getPopularCities(LocationFilters locationFilters) {
        return locationFilters.popularCities;
    }

    static PlaceSearchHelper getPlaceSearch(LocationFilters locationFilters) {
        return locationFilters.placeSearch;
    }

    /**
     * The stored subscription is the one cancelSubscription later unsubscribes.
     */
    static void setSubscription(LocationFilters locationFilters, rx.Subscription subscribe) {
        locationFilters.subscription = subscribe;
    }
}
