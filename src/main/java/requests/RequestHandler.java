/*
 * Receives a task's messages on an Android Handler and turns them into listener callbacks. It
 * remembers state, so a listener attached later still gets them. Message 1 marks the task started,
 * 2 stores a response and 4 an error; both of the latter go through dispatchResult, which also
 * calls finish on HandlerRegistry for the key. cancel marks the response as CANCELED, after which
 * handleMessage ignores every further message.
 */
package requests;

import android.os.Handler;
import android.os.Message;

public class RequestHandler extends Handler {

    private HandlerFactory listener;
    /**
     * keepAlive requests hold their registry slot until a listener receives the result.
     */
    private final boolean keepAlive;
    private boolean started;
    private boolean done = false;
    private final String key;
    private String response;
    private String error;
    /**
     * Marks the request done and frees its registry slot once: at once, or for a keepAlive
     * request when a listener takes the result. The listener then gets CANCEL for a
     * canceled response, ERROR when an error was received, and STRING otherwise.
     */
    private void dispatchResult() {
        done = true;
        if (!keepAlive) {
            HandlerRegistry.getInstance().finish(key);
        }
        if (done && listener != null) {
            if (keepAlive) {
                HandlerRegistry.getInstance().finish(key);
            }
            if (error == null && !"CANCELED".equals(response)) {
                listener.onResult(ResponseType.STRING, key, response);
            } else if ("CANCELED".equals(response)) {
                listener.onResult(ResponseType.CANCEL, key, response);
            } else {
                listener.onResult(ResponseType.ERROR, key, error);
            }
        }
    }

    public RequestHandler(String key, boolean keepAlive) {
        super();
        this.key = key;
        this.keepAlive = keepAlive;
    }

    /**
     * A listener attached after the result arrived gets it at once; one attached while the task
     * runs only gets onStarted.
     */
    public void setListener(HandlerFactory listener) {
        this.listener = listener;

        if (listener == null) {
            return;
        }

        if (done) {
            dispatchResult();
        } else if (started) {
            listener.onStarted(key);
        }
    }

    /**
     * On its own this neither stops the task nor calls finish; it only makes handleMessage drop
     * later messages.
     */
    public void cancel() {
        response = "CANCELED";
        done = true;
    }

    public void clearListener() {
        listener = null;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void handleMessage(Message msg) {
        if(response != null && response.equals("CANCELED")) {
            return;
        }

        switch (msg.what) {

            // Task started
            case 1:
                started = true;
                if (listener != null) {
                    listener.onStarted(key);
                }
                break;
            // Task completed
            case 2:
                response = msg.getData().getString("RESPONSE");
                dispatchResult();
                break;
            // Task failed
            case 4:
                error = msg.getData().getString("RESPONSE");
                dispatchResult();
                break;
        }
    }

}
