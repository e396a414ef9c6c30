package app.prefs;

import android.util.Log;

import com.obretia.ride_allinone.RidersApplication;

/**
 * Utility class to control debug-only logging in a single place.
 */

public class DebugLog {
  /**
   * This is read once when the class loads, so it needs the application instance to exist already.
   */
  private static final boolean loggingEnabled = RidersApplication.getInstance().isDebug();

  /**
   *
   * @param tag Log tag
   * @param msg Message
   */
  public static void logDebug(String tag, String msg) {
    // Logs only in debug builds.
    if (loggingEnabled) {
      Log.d(tag, msg);
    }
  }
}
