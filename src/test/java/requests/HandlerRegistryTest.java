/*
 * Checks that tasks submitted through Task2 run at most five at a time and that the waiting ones
 * start in submission order as slots free up. Each BlockingTask records its key in started as
 * perform begins, then blocks on its own latch, so the test decides when each task finishes.
 * Finished tasks report through the listener's onResult into results. The main looper is idled
 * while waiting so these callbacks get delivered.
 */
package requests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandlerRegistryTest {

    /**
     * Synchronized because perform adds to it from the threads that run the tasks while the test
     * thread reads it.
     */
    private final List<String> started = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> results = new ArrayList<String>();

    private class BlockingTask extends Task2 {
        final CountDownLatch release = new CountDownLatch(1);

        BlockingTask(RequestHandler handler) {
            super(null, handler);
        }

        @Override
        protected String perform() {
            started.add(getKey());
            try {
                // The timeout bounds a stuck test: if a latch is never released, await returns
                // false after 10 seconds and the task still sets its response and returns
                // OK_STATUS.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return "ERROR";
            }
            setResponse("body of " + getKey());
            return "OK_STATUS";
        }
    }

    /**
     * Polls for up to 1500 × 10 ms = 15 s until count tasks have started, idling the main looper
     * each turn. It does not fail by itself; the assertions do. The final 50 ms and idle give an
     * extra start, one beyond what was expected, time to show up in started.
     */
    private void waitForStarted(int count) throws InterruptedException {
        for (int i = 0; i < 1500 && started.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsAtMostFiveAndStartsWaitingOnesInOrder() throws Exception {
        HandlerFactory listener = new HandlerFactory() {
            @Override
            public void onResult(ResponseType type, String key, String response) {
                results.add(type + " " + response);
            }

            @Override
            public void onStarted(String key) {
            }
        };
        List<BlockingTask> tasks = new ArrayList<BlockingTask>();
        for (int i = 0; i < 7; i++) {
            RequestHandler handler = new RequestHandler("task" + i, false);
            handler.setListener(listener);
            BlockingTask task = new BlockingTask(handler);
            tasks.add(task);
            task.submit();
        }
        waitForStarted(5);
        // Sorted because the five start in parallel, so the order they are recorded in is not
        // fixed.
        assertEquals(List.of("task0", "task1", "task2", "task3", "task4"), sortedCopy(started));

        tasks.get(2).release.countDown();
        waitForStarted(6);
        // The single result is the response type followed by the body that task2 set, so only the
        // released task has reported.
        assertEquals(List.of("STRING body of task2"), results);
        // one finished task frees one slot: the first waiting task starts, the next one still waits
        assertEquals(6, started.size());
        assertEquals("task5", started.get(5));

        // Releasing every latch, including task2's spent one, lets the last waiting task get a
        // slot.
        for (BlockingTask task : tasks) {
            task.release.countDown();
        }
        waitForStarted(7);
        assertEquals("task6", started.get(6));
    }

    private static List<String> sortedCopy(List<String> list) {
        List<String> copy = new ArrayList<String>(list);
        Collections.sort(copy);
        return copy;
    }
}
