/*
 * The default methods let LocationHelper callers implement only the four location methods;
 * pauseLocation, reload and reset do nothing unless overridden.
 */
package addmedia;

import android.location.Location;

/**
 * The callback of LocationHelper; ExploreActivity also reloads or resets the current screen through
 * it.
 */
public interface Reloadable {
    void onLocationChanged(Location location);

    void onLocationFailed();

    void onStartLocation();

    void stopLocation();

    default void pauseLocation() {
    }

    default void reload() {
    }

    default void reset() {
    }
}
