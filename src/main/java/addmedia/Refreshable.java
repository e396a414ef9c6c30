/*
 * Single-method callback for a component whose content can be reloaded on request.
 */
package addmedia;

public interface Refreshable {
	void refreshContent();
}
