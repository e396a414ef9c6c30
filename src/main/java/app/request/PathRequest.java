/*
 * Loads a coach profile from the given url, caching the response under that same url.
 */
package app.request;

import com.obretia.ride_allinone.model.ApiService;

import rx.Observable;

/**
 * Same as UrlRequest but passes the string to getCoachProfile.
 */
public class PathRequest<T> extends BaseRequest<T> {
    public PathRequest(Callback<T> callback, String url, String cacheKey) {
        super(callback, url, cacheKey);
    }

    @Override
    protected Observable<T> createObservable(boolean forceNetwork, boolean cacheOnUI) {
        ApiService apiService = ApiService.getInstance();
        // forceNetwork and cacheOnUI are forwarded unchanged to the shared cache wrapper.
        return apiService.cached(
                apiService.api().getCoachProfile(this.url),
                url, forceNetwork, cacheOnUI);
    }
}
