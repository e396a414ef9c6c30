/*
 * Contract for a cancellable, cacheable load that callers start, cancel and watch for completion.
 */
package app.request;

public interface Request {
    void cancel();

    void load();

    void setListener(FinishListener finishListener);

    void fetch(boolean forceNetwork, boolean cacheOnUI);

    String getCacheKey();

    String getUrl();
}
