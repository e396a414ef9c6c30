/*
 * Looks up an address for a latitude and longitude through the base API's geocoding path. Both
 * coordinates are formatted to strings once in the constructor. They are reused for every fetch,
 * both as query parameters and in the cache key.
 */
package app.request;

import requests.ApiUrls;
import com.obretia.ride_allinone.controller.service.UploadService;
import com.obretia.ride_allinone.model.ApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class GeocodingRequest<T> extends BaseRequest<T> {
    private final Map<String, String> params;

    public GeocodingRequest(Callback<T> callback,
                            String cacheKey,
                            double latitude,
                            double longitude) {
        // The url is fixed to the base uri plus the geocoding segment, so callers supply only the
        // cache key.
        super(callback, ApiUrls.baseUriBuilder()
                .appendPath("geocoding")
                .toString(), cacheKey);

        params = new HashMap<>();
        // The keys lat and long are the names sent to geocodeAddress and are read back when
        // building the cache key.
        params.put("lat", UploadService.formatCoordinate(latitude));
        params.put("long", UploadService.formatCoordinate(longitude));
    }

    @Override
    protected Observable<T> createObservable(boolean forceNetwork, boolean cacheOnUI) {
        ApiService apiService = ApiService.getInstance();
        // The cache is keyed by the url together with lat and long, so each point has its own
        // entry.
        return apiService.cached(
                apiService.api().geocodeAddress(params),
                url + "?lat=" + params.get("lat") + "&long=" + params.get("long"),
                forceNetwork, cacheOnUI);
    }
}
