/*
 * Queues tasks in a shared waiting list and runs each on a new thread. add starts a queued task
 * only while fewer than five are active. finish, called as a handler completes, drops the finished
 * task by key and then starts the next waiting one. find searches active tasks first, then waiting
 * ones.
 */
package requests;

import java.util.Iterator;
import java.util.LinkedList;

public class HandlerRegistry {

    private static HandlerRegistry instance;

    private LinkedList<Task2> active = new LinkedList<Task2>();
    private LinkedList<Task2> waiting = new LinkedList<Task2>();
    private final int limit;

    private HandlerRegistry(int limit) {
        this.limit = limit;
    }

    public static HandlerRegistry getInstance() {
        if (instance == null) {
            instance = new HandlerRegistry(5);
        }
        return instance;
    }

    /**
     * Takes from the head, so tasks start in the order they were added; onDequeued sees the queue
     * after removal.
     */
    private void startNext() {

        if (!waiting.isEmpty()) {
            Task2 next = waiting.poll();
            next.onDequeued(waiting);
            active.add(next);
            new Thread(next).start();
        }
    }

    /**
     * Removes only the first active task with the key, then starts the next waiting task even if
     * none matched.
     */
    public void finish(String key) {
        Task2 done = null;
        Iterator<Task2> iter = active.iterator();
        while (iter.hasNext()) {
            Task2 handler = iter.next();
            if (handler.getKey().equals(key)) {
                done = handler;
                break;
            }
        }
        if (done != null) {
            active.remove(done);
        }
        startNext();
    }

    public Task2 find(String key) {
        Iterator<Task2> iter = active.iterator();
        while (iter.hasNext()) {
            Task2 handler = iter.next();
            if (handler.getKey().equals(key)) {
                return handler;
            }
        }
        iter = waiting.iterator();
        while (iter.hasNext()) {
            Task2 handler = iter.next();
            if (handler.getKey().equals(key)) {
                return handler;
            }
        }
        return null;
    }

    public void add(Task2 task2) {
        task2.onEnqueued(waiting);
        waiting.add(task2);
        if (active.size() < limit) {
            startNext();
        }
    }
}
