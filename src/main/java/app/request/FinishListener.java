/*
 * Notified each time a request's load emits data, fails or completes.
 */
package app.request;

public interface FinishListener {
    void onFinished();
}
