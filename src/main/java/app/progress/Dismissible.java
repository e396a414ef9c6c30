/*
 * Contract for an object that can be closed by calling dismiss.
 */
package app.progress;

public interface Dismissible {
    void dismiss();
}
