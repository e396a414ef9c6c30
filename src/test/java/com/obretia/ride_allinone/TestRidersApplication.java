/*
 * Starts each Robolectric test from empty singletons: before RidersApplication.onCreate runs,
 * every static field of the listed classes whose type is that same class is set to null, so the
 * next use builds a new instance.
 */
package com.obretia.ride_allinone;

/**
 * The app under test (robolectric.properties): each test starts with the app's singletons unset, so requests, the
 * database, the API client, the local broadcast receivers and the fetched Remote Config of an earlier test in this JVM
 * can't hold over into the next one.
 */
public class TestRidersApplication extends RidersApplication {
    @Override
    public void onCreate() {
        for (Class<?> c : new Class<?>[] {app.prefs.AppComponent.class, requests.HandlerRegistry.class, sync.SyncTracker.class,
                com.obretia.ride_allinone.model.ApiService.class, com.obretia.ride_allinone.model.ApiClient.class,
                androidx.localbroadcastmanager.content.LocalBroadcastManager.class,
                com.google.firebase.remoteconfig.FirebaseRemoteConfig.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Only fields of the class's own type are cleared; other statics keep their
                // values.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        // A field that cannot be set stops the app from starting rather than
                        // leaving the old instance in place.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        super.onCreate();
    }
}
