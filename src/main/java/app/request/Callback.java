/*
 * Receives a request's start, each emitted result, or its error.
 */
package app.request;

public interface Callback<T> {
    void onSuccess(T data);

    void onError(Throwable t);

    void onStart();
}
