/*
 * Wraps a Google Play services client for the Places geo data API and builds the requests the
 * location picker needs. autocomplete returns an Observable that, on subscription, runs a blocking
 * city-filtered prediction query and emits the predictions as LocationItemModels. It emits an
 * error instead when the client is not connected or the query fails. createLocationRequest makes
 * either a reverse-geocoding request or a popular-cities request, and their callbacks feed the
 * fragment's current locationController.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.presenter.response.Geocode;
import com.obretia.ride_allinone.presenter.response.PopularCity;

import app.request.Callback;
import app.request.GeocodingRequest;
import app.request.PopularCitiesRequest;
import app.request.Request;

import java.util.ArrayList;
import java.util.List;

public class PlaceSearchHelper {

    /**
     * Built and connected in the constructor and released through disconnect.
     */
    private final GoogleApiClient client;

    PlaceSearchHelper(Context context, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {

        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(failedListener)
                .addApi(Places.GEO_DATA_API)
                .build();
        // The connection is started at once; its outcome is reported later to callbacks or
        // failedListener.
        if (!client.isConnected() && !client.isConnecting()) {
            client.connect();
        }
    }

    void disconnect() {
        client.disconnect();
    }

    /**
     * Both ask the fragment for a page with a fixed id and a null location.
     */
    static void returnSelectedLocation(FindLocationFragment fragment) {
        fragment.requestPage("SELECTED_LOCATION", null, true, true);
    }

    static void returnCurrentLocation(FindLocationFragment fragment) {
        fragment.requestPage("CURRENT_LOCATION", null, true, true);
    }


    // the current location is reverse-geocoded, any other id loads the popular cities
    static Request createLocationRequest(String id, String location, final FindLocationFragment fragment, double latitude, double longitude) {
        // id must not be null, since a switch on a null String throws NullPointerException. Only
        // an exact "CURRENT_LOCATION" uses the coordinates; every other id, such as
        // "SELECTED_LOCATION", gets popular cities and the coordinates are not passed on.
        switch (id) {
            case "CURRENT_LOCATION":
                return new GeocodingRequest<>(new Callback<Geocode>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Geocode response) {
                        // The controller is read when the response arrives rather than when the
                        // request was built, so whichever controller the fragment holds at that
                        // moment gets the result.
                        final LocationFilters locationController = fragment.locationController;
                        locationController.selectGeocode(response, fragment);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast is skipped once the fragment has no activity.
                        final FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, id, latitude, longitude);
            default:
                return new PopularCitiesRequest<>(new Callback<List<PopularCity>>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(List<PopularCity> response) {
                        final LocationFilters locationController = fragment.locationController;
                        locationController.addPopularCities(response, fragment);
                    }

                    @Override
                    public void onError(Throwable e) {
                        final FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, id);
        }
    }

    private void queryAutocomplete(String s, FindLocationFragment fragment, rx.Subscriber<? super List<LocationItemModel>> emitter) {
        // If the client is not connected yet, for example when text is typed before the connection
        // completes, the subscriber gets an error at once instead of waiting.
        if (client.isConnected()) {
            List<LocationItemModel> placeModelList = new ArrayList<>();
            // Only city predictions are requested, with no bounds.
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(AutocompleteFilter.TYPE_FILTER_CITIES)
                    .build();
            PendingResult<AutocompletePredictionBuffer> bufferPendingResult = Places.GeoDataApi
                    .getAutocompletePredictions(client, s, null, typeFilter);

            // await blocks until the predictions arrive; LocationFilters subscribes on an io
            // thread, so this does not hold the main thread.
            AutocompletePredictionBuffer autocompletePredictions = bufferPendingResult.await();
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                final FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    // This runs on a background thread, so the toast is posted to the UI thread.
                    activity.runOnUiThread(() -> Toast.makeText(activity, "Error contacting API: " + status.toString(), Toast.LENGTH_SHORT).show());
                }
                Log.e("PLACE", "Error getting autocomplete prediction API call: " + status.toString());
                emitter.onError(new RidersException("Google API Client is not connected"));
            } else {
                // Each prediction becomes a grey pin item with its place id and full text, so
                // three predictions emit a single list of three items.
                placeModelList.clear();
                for (int i = 0; i < autocompletePredictions.getCount(); i++) {
                    PopularCity popularCity = new PopularCity();
                    AutocompletePrediction prediction = autocompletePredictions.get(i);
                    popularCity.setPlaceId(prediction.getPlaceId());
                    popularCity.setName(prediction.getFullText(null).toString());
                    placeModelList.add(new LocationItemModel(R.drawable.find_riders_location_pin,
                            R.color.findRidersGrey, popularCity, fragment));
                }
                Log.i("PLACE", "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");
                emitter.onNext(placeModelList);
            }
            // The buffer is released after use on both the success and error paths.
            autocompletePredictions.release();


        } else {
            emitter.onError(new RidersException("Google API Client is not connected"));
        }
    }


    rx.Observable<List<LocationItemModel>> autocomplete(final String s, final FindLocationFragment fragment) {

        // Nothing runs until subscription, and each subscription runs its own query.
        return rx.Observable.create(emitter -> queryAutocomplete(s, fragment, emitter));
    }
}
