package app.analytics2;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventReceiver;

import java.util.Locale;

/**
 * {@link AnalyticsConnector} listener that forwards received events to the Crashlytics sink when their origin is
 * "clx" and to the fallback sink otherwise.
 */
class CrashlyticsEventListener implements AnalyticsConnector.AnalyticsConnectorListener {
    /** The eventSink to which all non-Crashlytics events will be forwarded. */
    private AnalyticsEventReceiver fallbackListener;

    /** The eventSink to which all Crashlytics events will be forwarded. */
    private AnalyticsEventReceiver crashlyticsListener;

    /**
     * A sink that has not been set yet drops the event.
     */
    private static void dispatchTo(AnalyticsEventReceiver eventSink, String name, Bundle params) {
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
    public void onMessageTriggered(int code, Bundle extras) {
        Logger.getLogger().v(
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

    public void setFallbackListener(AnalyticsEventReceiver fallbackListener) {
        this.fallbackListener = fallbackListener;
    }

    public void setCrashlyticsListener(AnalyticsEventReceiver crashlyticsListener) {
        this.crashlyticsListener = crashlyticsListener;
    }
}
