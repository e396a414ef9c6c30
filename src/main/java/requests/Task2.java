/*
 * Base for a request that runs on its own thread: submit hands it to HandlerRegistry, which starts
 * run. run sends message 1 to the handler and calls perform. It then sends message 2 with the
 * stored response when perform returns OK_STATUS, and message 4 otherwise. Subclasses store their
 * output through setResponse before perform returns.
 */
package requests;

import android.os.Bundle;
import android.os.Message;

import java.util.LinkedList;

public abstract class Task2 implements Runnable {
    /**
     * Written by perform on the worker thread; volatile so getResponse sees the latest value from
     * other threads.
     */
    private volatile String response;
    private final String payload;
    private final RequestHandler handler;

    public Task2(String payload, RequestHandler handler) {
        this.payload = payload;
        this.handler = handler;
    }

    public synchronized RequestHandler getHandler() {
        return handler;
    }

    protected String getPayload() {
        return payload;
    }

    public String getResponse() {
        return response;
    }

    public String getKey() {
        return handler.getKey();
    }

    protected void setResponse(String response) {
        this.response = response;
    }

    public void submit() {
        HandlerRegistry.getInstance().add(this);
    }

    public void onEnqueued(LinkedList<Task2> waiting) {
    }

    public void onDequeued(LinkedList<Task2> waiting) {
    }

    @Override
    public void run() {
        RequestHandler handler = getHandler();
        Message.obtain(handler, 1, this).sendToTarget();

        if ("OK_STATUS".equals(perform())) {
            Message message = Message.obtain(handler, 2);
            Bundle msgData = new Bundle();
            msgData.putString("RESPONSE", response);
            message.setData(msgData);
            message.sendToTarget();
        } else {
            Message message = Message.obtain(handler, 4);
            Bundle msgData = new Bundle();
            msgData.putString("RESPONSE", response);
            message.setData(msgData);
            message.sendToTarget();
        }
    }

    protected abstract String perform();
}
