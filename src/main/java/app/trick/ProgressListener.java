/*
 * Single-method callback for pushing an integer progress value to a listener.
 */
package app.trick;

public interface ProgressListener {
    void updateProgress(int progress);
}
