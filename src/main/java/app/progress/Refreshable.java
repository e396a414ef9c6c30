/*
 * Contract for an object that reloads its content on demand.
 */
package app.progress;

public interface Refreshable {
    void refresh();
}
