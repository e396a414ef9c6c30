/*
 * Routes analytics events and breadcrumb listeners to placeholders until the deferred
 * AnalyticsConnector arrives, then to sinks backed by the connector. Once the connector is
 * available, onConnectorAvailable registers a CrashlyticsEventListener. If that succeeds, it
 * replays the recorded listeners into a new BreadcrumbAnalyticsEventReceiver and installs that
 * receiver together with a BlockingAnalyticsEventLogger that waits up to 500 ms. The two volatile
 * fields are the shared state and are written under the instance lock; the objects returned by the
 * public getters read them on every call.
 */
package app.analytics2;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.internal.analytics.UnavailableAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.CrashlyticsOriginAnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.analytics.BreadcrumbAnalyticsEventReceiver;
import com.google.firebase.crashlytics.internal.analytics.BlockingAnalyticsEventLogger;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;
import com.google.firebase.crashlytics.internal.breadcrumbs.DisabledBreadcrumbSource;

/**
 * Hands out an {@link AnalyticsEventLogger} and a {@link BreadcrumbSource} that forward to default implementations until the
 * deferred {@link AnalyticsConnector} becomes available. Listeners added before then are kept and moved to the
 * registry that replaces the default handler.
 */
public class AnalyticsBridge {
    private final Deferred<AnalyticsConnector> connector;

    /**
     * Read without the lock on each logEvent call; volatile so that the swap in
     * onConnectorAvailable is seen by other threads.
     */
    private volatile AnalyticsEventLogger eventLogger;

    private volatile BreadcrumbSource handler;

    /**
     * Guarded by this. It is filled only while handler is a DisabledBreadcrumbSource and is
     * replayed after the swap; nothing removes entries.
     */
    private final List<BreadcrumbHandler> pendingListeners;


    public AnalyticsBridge(Deferred<AnalyticsConnector> connector) {
        this(connector, new DisabledBreadcrumbSource(), new UnavailableAnalyticsEventLogger());
    }

    public AnalyticsBridge(Deferred<AnalyticsConnector> connector, BreadcrumbSource handler, AnalyticsEventLogger eventLogger) {
        this.connector = connector;
        this.handler = handler;
        pendingListeners = new ArrayList<>();
        this.eventLogger = eventLogger;
        whenConnectorAvailable();
    }

    private void whenConnectorAvailable() {
        connector.whenAvailable(this::onConnectorAvailable);
    }

    private void logEvent(String name, Bundle params) {
        eventLogger.logEvent(name,params);
    }

    private void addListener(BreadcrumbHandler listener) {
        synchronized (this) {
            // A custom source passed to the three-argument constructor still gets the listener,
            // but the listener is not recorded, so it is not carried over after the swap.
            if (handler instanceof DisabledBreadcrumbSource) {
                pendingListeners.add(listener);
            }
            handler.registerBreadcrumbHandler(listener);

        }
    }

    private void onConnectorAvailable(Provider<AnalyticsConnector> provider) {
        Logger.getLogger().d("AnalyticsConnector now available.");
        AnalyticsConnector analyticsConnector = provider.get();

        CrashlyticsOriginAnalyticsEventLogger firebaseLogger = new CrashlyticsOriginAnalyticsEventLogger(analyticsConnector);
        CrashlyticsEventListener crashlyticsListener = new CrashlyticsEventListener();

        // If neither origin registers, both fields keep their placeholders and recorded listeners
        // stay pending.
        if (registerCrashlyticsListener(analyticsConnector, crashlyticsListener) == null) {
            Logger.getLogger().w("Could not register Firebase Analytics listener; a listener is already registered.");
        } else {
            Logger.getLogger().d("Registered Firebase Analytics listener.");

            final BreadcrumbAnalyticsEventReceiver firebaseSink = new BreadcrumbAnalyticsEventReceiver();
            final BlockingAnalyticsEventLogger eventSink = new BlockingAnalyticsEventLogger(firebaseLogger, 500, TimeUnit.MILLISECONDS);

            // Copying and swapping under one lock stops addListener from recording a listener
            // after the copy but before the swap, where it would be left only on the disabled
            // source.
            synchronized (this) {
                for (BreadcrumbHandler listener : pendingListeners) {
                    firebaseSink.registerBreadcrumbHandler(listener);
                }
                // Events whose params carry _o equal to clx go to eventSink; all other events go
                // to firebaseSink.
                crashlyticsListener.setFallbackListener(firebaseSink);
                crashlyticsListener.setCrashlyticsListener(eventSink);
                this.handler = firebaseSink;
                this.eventLogger = eventSink;
            }
        }
    }

    /**
     * Tries the clx origin first, then crash, and warns when only crash works. Returns null only
     * when both registrations return null.
     */
    private static AnalyticsConnector.AnalyticsConnectorHandle registerCrashlyticsListener(AnalyticsConnector analyticsConnector, AnalyticsConnector.AnalyticsConnectorListener listener) {
        // Register using the Crashlytics origin first.
        AnalyticsConnector.AnalyticsConnectorHandle handle = analyticsConnector.registerAnalyticsConnectorListener(
                "clx", listener);

        if (handle == null) {
            Logger.getLogger().d("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            // Fall back to the "crash" origin.
            handle = analyticsConnector.registerAnalyticsConnectorListener("crash", listener);
            if (handle != null) {
                Logger.getLogger().w(
                        "A new version of the Google Analytics for Firebase SDK is now available. "
                                + "For improved performance and compatibility with Crashlytics, please update to the latest "
                                + "version.");
            }
        }

        return handle;
    }

    public AnalyticsEventLogger getEventLogger() {
        // Reads eventLogger at each call, so a logger handed out early switches to the blocking
        // logger once it is installed.
        return (name, params) -> logEvent(name,params);
    }

    public BreadcrumbSource getEventListener() {
        // Also routed through addListener, so whichever handler is current at each registration is
        // used.
        return listener -> addListener(listener);
    }
}
