/*
 * Callbacks RequestHandler invokes when a keyed request starts and when its result arrives.
 */
package requests;

public interface HandlerFactory {
    void onResult(ResponseType type, String key, String response);
    void onStarted(String key);
}
