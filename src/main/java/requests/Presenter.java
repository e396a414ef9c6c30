package requests;

/**
 * Starts requests by key and URL, cancels them and reports the key of the running one.
 */
public interface Presenter {
    void requestGet(String key, String url);

    void requestPost(String key, String url, String body);

    void requestPut(String key, String url, String body);

    void requestDelete(String key, String url);

    RequestHandler newHandler(String key);

    void cancelTask(Task2 task);

    void cancel();

    String getHandlerId();
}
