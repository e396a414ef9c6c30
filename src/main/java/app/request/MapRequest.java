package app.request;

import com.obretia.ride_allinone.model.ApiService;

import java.util.Map;

import rx.Observable;

/**
 * GET on the given url with query parameters taken from the map passed in.
 */
public class MapRequest<T> extends BaseRequest<T> {
    private final Map<String, String> params;

    public MapRequest(Callback<T> callback, String url, String cacheKey, Map<String, String> params) {
        super(callback, url, cacheKey);
        this.params = params;
    }

    @Override
    protected Observable<T> createObservable(boolean forceNetwork, boolean cacheOnUI) {
        ApiService apiService = ApiService.getInstance();
        // Cached by the url together with its params, so calls with different params keep separate
        // entries.
        return apiService.cached(
                apiService.api().getCoaches(this.url, params),
                url + params, forceNetwork, cacheOnUI);
    }
}
