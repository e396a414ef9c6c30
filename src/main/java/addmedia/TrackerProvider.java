/*
 * Supplies the ScreenName used for analytics screen tracking.
 */
package addmedia;

import app.analytics.ScreenName;

public interface TrackerProvider {

	ScreenName getTracker();
}
