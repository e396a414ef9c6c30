/*
 * Stand-in for Firebase Remote Config (firebase-config, not served). The values held on the Remote Config side are
 * the parameters in remote_config.json beside this file (on the class path): a fetch reads them, unless the last fetch
 * is younger than the settings' minimum interval; activate makes the fetched values the ones getBoolean/getString
 * answer. Before that they answer the library's defaults (false, ""), as the real client does.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import config.FetchSettings;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private FetchSettings settings = new FetchSettings.Builder().build();
    private Map<String, String> fetched;
    private long fetchedAt;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FetchSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Fetches (or keeps the last fetch within the minimum interval), then activates; true if the values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        if (fetched == null || System.currentTimeMillis() - fetchedAt >= settings.getMinimumFetchInterval() * 1000) {
            try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("remote_config.json")) {
                JSONObject values = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                fetched = new HashMap<>();
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, String.valueOf(values.get(key)));
                }
                fetchedAt = System.currentTimeMillis();
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        return value != null && value.matches("(?i)1|true|t|yes|y|on");
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
