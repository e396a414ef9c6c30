/*
 * Keeps one app-wide map from cache keys to replaying request observables. cached() either returns
 * the stored observable or wraps the source so it subscribes on the IO scheduler, delivers on the
 * Android main thread and replays its result, then stores it if asked to. A failed call removes
 * its own entry, and stopServices() empties the whole map.
 */
package com.obretia.ride_allinone.model;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the Retrofit calls off the main thread and delivers on it, keeping the replayed result of
 * each call under its cache key until a forced reload or stopServices().
 */
public class ApiService {
    private static ApiService instance;
    /**
     * Maps a cache key to a replaying observable. It is guarded by this instance's lock, and the
     * error callback takes that lock as well.
     */
    private final Map<String, Observable<?>> cache = new HashMap<>();

    public static synchronized ApiService getInstance() {
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /** Drops every cached result (on logout). */
    public static synchronized void stopServices() {
        if (instance != null) {
            instance.cache.clear();
        }
    }

    /**
     * Looked up on every call, so it follows ApiClient when the backend address changes.
     */
    public app.databinding.font.ApiService api() {
        return ApiClient.getInstance().getApiService();
    }

    /**
     * A cached result is reused unless force is set; cacheOnUI keeps the new result for later
     * calls under cacheKey. A failed call is not kept.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> Observable<T> cached(Observable<?> source, final String cacheKey, boolean force, boolean cacheOnUI) {
        Observable<T> result = (Observable<T>) cache.get(cacheKey);
        if (force || result == null) {
            // cache() subscribes to the source once, on the first subscription, and replays its
            // items and completion to everyone who subscribes later.
            result = ((Observable<T>) source).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> {
                        // The error callback runs outside cached(), so it takes the same lock
                        // before changing the map.
                        synchronized (this) {
                            cache.remove(cacheKey);
                        }
                    })
                    .cache();
            if (cacheOnUI) {
                cache.put(cacheKey, result);
            } else {
                // With cacheOnUI off, an older entry under the same key is dropped too, so the
                // next non-forced call also starts a new request.
                cache.remove(cacheKey);
            }
        }
        return result;
    }
}
