/*
 * Fetches popular city names from a fixed endpoint under the base API uri, caching the result
 * under that url.
 */
package app.request;

import requests.ApiUrls;
import com.obretia.ride_allinone.model.ApiService;

import rx.Observable;

/**
 * Retrieves popular locations city names.
 *
 * @param <T> the parsed data type
 */
public class PopularCitiesRequest<T> extends BaseRequest<T> {
    public PopularCitiesRequest(Callback<T> callback, String cacheKey) {
        super(
                callback,
                ApiUrls.baseUriBuilder()
                        .appendPath("geolocation")
                        .appendPath("popular_cities")
                        .toString(),
                cacheKey);
    }

    @Override
    protected Observable<T> createObservable(boolean forceNetwork, boolean cacheOnUI) {
        ApiService apiService = ApiService.getInstance();
        // The endpoint takes no parameters, so the url alone is enough to key the cache.
        return apiService.cached(
                apiService.api().getPopularCities(),
                url, forceNetwork, cacheOnUI);
    }
}
