/*
 * Immutable pair of Firebase Remote Config fetch settings, built through Builder: a fetch timeout
 * and a minimum interval between fetches, in seconds. build copies the builder's current values
 * into a new instance, so later builder calls do not change objects already built.
 */
package config;

import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

public class FetchSettings {
    private final long fetchTimeout;
    private final long minimumFetchInterval;

    public long getFetchTimeout() {
        return this.fetchTimeout;
    }

    public long getMinimumFetchInterval() {
        return this.minimumFetchInterval;
    }

    private FetchSettings(Builder builder) {
        this.fetchTimeout = builder.fetchTimeout;
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public static class Builder {
        /**
         * There is no setter for this value, so every built instance carries 60.
         */
        private long fetchTimeout = 60;
        private long minimumFetchInterval = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS;

        public FetchSettings build() {
            return new FetchSettings(this);
        }

        public Builder setMinimumFetchInterval(long minimumFetchIntervalInSeconds) {
            // Zero is accepted. A negative value throws IllegalArgumentException and leaves the
            // previous value in place.
            if (minimumFetchIntervalInSeconds >= 0) {
                this.minimumFetchInterval = minimumFetchIntervalInSeconds;
                return this;
            }
            throw new IllegalArgumentException("Minimum interval between fetches has to be"
                + " a non-negative number. "
                + minimumFetchIntervalInSeconds
                + " is an invalid argument");
        }
    }
}
