package app.analytics2;

import android.os.Bundle;

import app.connector.AnalyticsConnector;

import app.logging.AppLog;

import app.events.EventSink;

import java.util.Locale;

/**
 * {@link AnalyticsConnector} listener that forwards received events to the Crashlytics sink when their origin is
 * "clx" and to the fallback sink otherwise.
 */
class CrashlyticsEventListener implements AnalyticsConnector.ConnectorListener {
    /** The eventSink to which all non-Crashlytics events will be forwarded. */
    private EventSink fallbackListener;

    /** The eventSink to which all Crashlytics events will be forwarded. */
    private EventSink crashlyticsListener;

    /**
     * A sink that has not been set yet drops the event.
     */
    private static void dispatchTo(EventSink eventSink, String name, Bundle params) {
        if (eventSink == null) {
            return;
        }
        eventSink.onEvent(name, params);
    }

    private void dispatchEvent(String name, Bundle params) {
        // Only an "_o" value of exactly "clx" goes to the Crashlytics sink. A missing origin goes
        // to the fallback.
        dispatchTo("clx".equals(params.getString("_o")) ? crashlyticsListener : fallbackListener,
                name, params);
    }

    @Override
    public void onMessage(int code, Bundle extras) {
        AppLog.getInstance().verbose(
                String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", code, extras));
        // Messages with no extras or no "name" are ignored.
        if (extras == null) {
            return;
        }
        String name = extras.getString("name");
        if (name == null) {
            return;
        }

        Bundle params = extras.getBundle("params");
        // Missing params become an empty bundle, so routing can still read "_o" without a null
        // check.
        if (params == null) {
            params = new Bundle();
        }
        dispatchEvent(name, params);
    }

    public void setFallbackListener(EventSink fallbackListener) {
        this.fallbackListener = fallbackListener;
    }

    public void setCrashlyticsListener(EventSink crashlyticsListener) {
        this.crashlyticsListener = crashlyticsListener;
    }
}
