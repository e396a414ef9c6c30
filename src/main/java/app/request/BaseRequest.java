/*
 * Runs one load at a time through an RxJava Observable built by the subclass, reporting to a
 * Callback and an optional FinishListener. fetch sets an in-flight flag and calls onStart before
 * subscribing. Each onNext, onError or onCompleted clears the flag and notifies the listener, and
 * data or errors then go to the callback. cancel unsubscribes, drops the listener and clears the
 * flag so a new fetch can start.
 */
package app.request;

import app.prefs.DebugLog;
import rx.Observable;
import rx.Observer;
import rx.Subscription;

public abstract class BaseRequest<T> implements Request {
    private boolean inFlight;
    private Callback<T> callback;
    private FinishListener listener;
    private Subscription subscription;
    protected final String url;
    protected final String cacheKey;

    protected BaseRequest(Callback<T> callback, String url, String cacheKey) {
        if (callback == null || cacheKey == null || url == null) {
            throw new IllegalArgumentException("Null argument is not allowed");
        }
        this.callback = callback;
        this.url = url;
        this.cacheKey = cacheKey;
    }

    /**
     * Builds the source for one fetch; forced and cacheOnUI are passed straight through from
     * fetch.
     */
    protected abstract Observable<T> createObservable(boolean forced, boolean cacheOnUI);

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // Clearing the listener means a cancelled request reports no finish; the callback is kept.
        this.listener = null;
        this.inFlight = false;
    }

    @Override
    public void load() {
        fetch(true, true);
    }

    @Override
    public void setListener(FinishListener listener) {
        this.listener = listener;
    }

    @Override
    public void fetch(boolean forceNetwork, boolean cacheOnUI) {
        // Calls made while a previous fetch is still running are ignored, not queued.
        if (inFlight) {
            return;
        }
        inFlight = true;
        DebugLog.logDebug("RIDE_LOAD", "Request: " + url);
        callback.onStart();
        subscription = createObservable(forceNetwork, cacheOnUI).subscribe(new Observer<T>() {
            @Override
            public void onNext(T t) {
                // The flag is cleared before onSuccess, so the callback can start another fetch
                // from inside it.
                onFinished();
                if (t != null) {
                    DebugLog.logDebug("RIDE_LOAD", "onNext: " + t.toString());
                }
                callback.onSuccess(t);
            }

            @Override
            public void onError(Throwable e) {
                onFinished();
                DebugLog.logDebug("RIDE_LOAD", "onError: " + e.getMessage());
                DebugLog.logDebug("RIDE_LOAD", "Requested: " + url);
                e.printStackTrace();
                callback.onError(e);
            }

            @Override
            public void onCompleted() {
                onFinished();
                DebugLog.logDebug("RIDE_LOAD", "Request: " + url);
            }
        });
    }

    private void onFinished() {
        inFlight = false;
        if (listener != null) {
            listener.onFinished();
        }
    }


    @Override
    public String getUrl() {
        return url;
    }
}
