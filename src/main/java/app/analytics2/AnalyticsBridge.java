package app.analytics2;

import android.os.Bundle;

import app.connector.AnalyticsConnector;
import app.inject.Deferred;
import app.inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.logging.AppLog;

import app.events.DefaultEventLogger;
import app.events.EventLogger;
import app.events.FirebaseEventLogger;
import app.events.ListenerRegistry;
import app.events.TimeoutEventLogger;

import app.listeners.AnalyticsListener;
import app.listeners.ConnectorHandler;
import app.listeners.DefaultConnectorHandler;

/**
 * Hands out an {@link EventLogger} and a {@link ConnectorHandler} that forward to default implementations until the
 * deferred {@link AnalyticsConnector} becomes available. Listeners added before then are kept and moved to the
 * registry that replaces the default handler.
 */
public class AnalyticsBridge {
    private final Deferred<AnalyticsConnector> connector;

    /**
     * Volatile so the swap made in onConnectorAvailable is seen by callers on other threads
     * without taking the lock.
     */
    private volatile EventLogger eventLogger;

    private volatile ConnectorHandler handler;

    /**
     * Guarded by this. Holds only listeners added while the default handler was active.
     */
    private final List<AnalyticsListener> pendingListeners;


    public AnalyticsBridge(Deferred<AnalyticsConnector> connector) {
        this(connector, new DefaultConnectorHandler(), new DefaultEventLogger());
    }

    public AnalyticsBridge(Deferred<AnalyticsConnector> connector, ConnectorHandler handler, EventLogger eventLogger) {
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

    private void addListener(AnalyticsListener listener) {
        synchronized (this) {
            // The check and the add share the swap's lock, so no listener is lost between copying
            // the list and replacing the handler.
            if (handler instanceof DefaultConnectorHandler) {
                pendingListeners.add(listener);
            }
            handler.addListener(listener);

        }
    }

    private void onConnectorAvailable(Provider<AnalyticsConnector> provider) {
        AppLog.getInstance().debug("AnalyticsConnector now available.");
        AnalyticsConnector analyticsConnector = provider.get();

        FirebaseEventLogger firebaseLogger = new FirebaseEventLogger(analyticsConnector);
        CrashlyticsEventListener crashlyticsListener = new CrashlyticsEventListener();

        // When neither origin registers, the default logger and handler stay in place.
        if (registerCrashlyticsListener(analyticsConnector, crashlyticsListener) == null) {
            AppLog.getInstance().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        } else {
            AppLog.getInstance().debug("Registered Firebase Analytics listener.");

            final ListenerRegistry firebaseSink = new ListenerRegistry();
            // Events logged after the swap go through the Firebase logger, wrapped with a 500
            // millisecond limit.
            final TimeoutEventLogger eventSink = new TimeoutEventLogger(firebaseLogger, 500, TimeUnit.MILLISECONDS);

            // The pending listeners are copied and both fields are replaced under one lock.
            // addListener therefore sees either the default handler with its list or the new
            // registry.
            synchronized (this) {
                for (AnalyticsListener listener : pendingListeners) {
                    firebaseSink.addListener(listener);
                }
                crashlyticsListener.setFallbackListener(firebaseSink);
                crashlyticsListener.setCrashlyticsListener(eventSink);
                this.handler = firebaseSink;
                this.eventLogger = eventSink;
            }
        }
    }

    /**
     * Tries the "clx" origin, then "crash". Returns null only when both registrations return null.
     */
    private static AnalyticsConnector.ListenerHandle registerCrashlyticsListener(AnalyticsConnector analyticsConnector, AnalyticsConnector.ConnectorListener listener) {
        // Register using the Crashlytics origin first.
        AnalyticsConnector.ListenerHandle handle = analyticsConnector.registerListener(
                "clx", listener);

        if (handle == null) {
            AppLog.getInstance().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            // Fall back to the "crash" origin.
            handle = analyticsConnector.registerListener("crash", listener);
            if (handle != null) {
                AppLog.getInstance().warn(
                        "A new version of the Google Analytics for Firebase SDK is now available. "
                                + "For improved performance and compatibility with Crashlytics, please update to the latest "
                                + "version.");
            }
        }

        return handle;
    }

    public EventLogger getEventLogger() {
        // The lambda reads the field on every call, so a logger handed out early still follows the
        // swap.
        return (name, params) -> logEvent(name,params);
    }

    public ConnectorHandler getEventListener() {
        // Same as the event logger: each call goes through addListener and so reaches the current
        // handler.
        return listener -> addListener(listener);
    }
}
