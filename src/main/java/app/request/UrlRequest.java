package app.request;

import com.obretia.ride_allinone.model.ApiService;

import rx.Observable;

/**
 * Fetches the full url as given.
 */
public class UrlRequest<T> extends BaseRequest<T> {
    public UrlRequest(Callback<T> callback, String url, String cacheKey) {
        super(callback, url, cacheKey);
    }

    @Override
    protected Observable<T> createObservable(boolean forceNetwork, boolean cacheOnUI) {
        ApiService apiService = ApiService.getInstance();
        // getCoachById receives the url both as the target and as the cache key.
        return apiService.cached(
                apiService.api().getCoachById(this.url),
                url, forceNetwork, cacheOnUI);
    }


}
