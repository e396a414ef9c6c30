package com.obretia.ride_allinone;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.prefs.AppPrefs;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.FetchSettings;

import java.util.Locale;

/**
 * The application object: the process-wide instance, Firebase set up from the app's resources, Remote Config fetched
 * and activated.
 */
public class RidersApplication extends Application {
    private static RidersApplication instance;
    private FirebaseAnalytics analytics;

    public static RidersApplication getInstance() {
        return instance;
    }

    /** The app language chosen in the settings ("en" by default). */
    public static String getLanguage() {
        return AppPrefs.getAppLanguage(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        analytics = FirebaseAnalytics.getInstance(this);
        getRemoteConfig().setConfigSettingsAsync(new FetchSettings.Builder().build());
        getRemoteConfig().fetchAndActivate();
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The device locale as a language tag, sent as X-Device-Language. */
    public String getLocaleTag() {
        return Locale.getDefault().toLanguageTag();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
