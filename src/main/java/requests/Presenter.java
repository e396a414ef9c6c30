package requests;

/**
 * Adds requests and reports their outcomes by request key.
 */
public interface Presenter {
    void addRequest(Task2 task);

    public void reportError(String key, String message);

    public void reportResult(String key, String content, String message);

    public void reportFailure(String key, String message, String error);

    public void reportSuccess(String key, String content);

    void clear();

    RequestHandler getHandler(String connetionKey);

    String getToken();
}
