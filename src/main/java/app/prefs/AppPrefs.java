/*
 * Keeps the signed-in user's data and the app's local state in the default SharedPreferences,
 * through static helpers that all take a Context. Because every helper opens the same default
 * preferences, they share one key space: the constants below name most entries, and some methods
 * use literal keys such as "appLanguage", "UPDATE" and the "Date of first …" strings. Public
 * record* methods fan out into private helpers that bump a total counter, add sport names to a
 * JSON array, and stamp first/last dates. JSON-valued entries are stored as strings and reparsed
 * on every update. Paywall and rating-prompt methods both read and write timestamps, so calling
 * them has side effects.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.NotificationSettingsActivity;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import actions.RatingPrompt;
import addmedia.TourFragment;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.databinding.font.Sport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.preference.PreferenceManager.getDefaultSharedPreferences;

public class AppPrefs {
    /**
     * Index 1 is the default that getAppLanguage returns when no language is stored or no Context
     * is given.
     */
    public static final String[] LANGUAGES = new String[] {"ru", "en"};
    /**
     * The serialized form of a fresh empty array, used as the default for JSON-array entries so
     * that parsing a key that was never written yields no elements.
     */
    private static final String EMPTY_JSON = new JsonArrayWrapper().toString();

    /**
     * The type stored under each key is fixed by the put/get pair that uses it; reading a key with
     * a different getter than the one that wrote it makes SharedPreferences throw
     * ClassCastException.
     */
    private static final String PREFERENCES_ABI_SENT = "PREFERENCES_ABI_SENT";
    private static final String PROPERTY_REG_ID_SET = "PROPERTY_REG_ID_SET";
    private static final String PROPERTY_TOKEN = "PROPERTY_TOKEN";
    private static final String NETWORK_REPORT_ADDRESS = "NETWORK_REPORT_ADDRESS";
    private static final String NOTI_COUNT = "NOTI_COUNT";
    private static final String USER_FIRST_NAME = "USER_FIRST_NAME";
    private static final String USER_LAST_NAME = "USER_LAST_NAME";
    private static final String USER_NAME = "USER_NAME";
    private static final String USER_FOLLOWING_COUNT = "USER_FOLLOWING_COUNT";
    private static final String USER_FOLLOWERS_COUNT = "USER_FOLLOWERS_COUNT";
    private static final String USER_EMAIL = "USER_EMAIL";
    private static final String USER_IS_SUPERVISOR = "USER_IS_SUPERVISOR";
    private static final String USER_FOLLOWING_IDS = "USER_FOLLOWING_IDS";
    private static final String USER_FOLLOWER_IDS = "USER_FOLLOWER_IDS";
    private static final String USER_DISCIPLINES = "USER_DISCIPLINES";
    private static final String USER_PHOTO = "USER_PHOTO";
    private static final String USER_BACKGROUND = "USER_BACKGROUND";
    private static final String USER_COUNTRY = "USER_COUNTRY";
    private static final String USER_STATE = "USER_STATE";
    private static final String USER_CITY = "USER_CITY";
    /**
     * Holds the whole user as a JSON string, written by saveUserJson and parsed back by getUser.
     */
    private static final String USER_JSON = "USER_JSON";
    /**
     * The same text as the literal key that getUid reads, so saveUserProfile and getUid meet on
     * one entry.
     */
    private static final String UID = "UID";
    /**
     * Holds the access token written by saveUserProfile and read by getAccessToken.
     */
    private static final String STRING = "STRING";
    private static final String GOT_PRO = "GOT_PRO";
    /**
     * Epoch milliseconds of the last paywall display; 0 (absent) means it has never been shown.
     */
    private static final String PURCHASE_PAYWALL_LASTTIME_SHOWN = "PURCHASE_PAYWALL_LASTTIME_SHOWN";
    private static final String PURCHASE_PAYWALL_AFTER_SIGNUP = "PURCHASE_PAYWALL_AFTER_SIGNUP";
    private static final String PURCHASE_PAYWALL_FIRST_TIME = "PURCHASE_PAYWALL_FIRST_TIME";
    private static final String DISCIPLINES_SENT_FLAG = "DISCIPLINES_SENT_FLAG";
    /**
     * Both aspect-ratio keys hold a double encoded as its long bit pattern, because
     * SharedPreferences has no double type.
     */
    private static final String POST_MAX_ASPECT_RATIO_LANDSCAPE = "POST_MAX_ASPECT_RATIO_LANDSCAPE";
    private static final String POST_MAX_ASPECT_RATIO_PORTRAIT = "POST_MAX_ASPECT_RATIO_PORTRAIT";
    private static final String PENDING_TRICKS = "PENDING_TRICKS";
    /**
     * Despite the name, this holds a JSON array of view objects built by addView and drained by
     * popViews, not a number.
     */
    private static final String VIEWS_COUNT = "VIEWS_COUNT";
    private static final String TRICKS_TOTAL_COUNT = "TRICKS_TOTAL_COUNT";
    private static final String TIPS_TOTAL_COUNT = "TIPS_TOTAL_COUNT";
    private static final String POSTS_TOTAL_COUNT = "POSTS_TOTAL_COUNT";
    private static final String POSTS_WITH_TRICKS_TOTAL_COUNT = "POSTS_WITH_TRICKS_TOTAL_COUNT";
    private static final String SESSIONS_TOTAL_COUNT = "SESSIONS_TOTAL_COUNT";
    private static final String COMMENTS_TOTAL_COUNT = "COMMENTS_TOTAL_COUNT";
    private static final String LIKES_TOTAL_COUNT = "LIKES_TOTAL_COUNT";
    private static final String QUESTIONS_TOTAL_COUNT = "QUESTIONS_TOTAL_COUNT";
    private static final String ANSWERS_TOTAL_COUNT = "ANSWERS_TOTAL_COUNT";
    private static final String SPORTS_WITH_TRICKS_SLUGS = "SPORTS_WITH_TRICKS_SLUGS";
    private static final String SPORTS_WITH_TIPS_SLUGS = "SPORTS_WITH_TIPS_SLUGS";
    private static final String SPORTS_WITH_POSTS_SLUGS = "SPORTS_WITH_POSTS_SLUGS";
    /**
     * The rating counters are ints written with apply and are separate from the long *_TOTAL_COUNT
     * totals of the same activities.
     */
    private static final String PREFERENCES_RATING_POSTS_COUNT = "PREFERENCES_RATING_POSTS_COUNT";
    private static final String PREFERENCES_RATING_LIKES_COUNT = "PREFERENCES_RATING_LIKES_COUNT";
    private static final String PREFERENCES_RATING_COMMENTS_COUNT = "PREFERENCES_RATING_COMMENTS_COUNT";
    private static final String PREFERENCES_RATING_FRIENDS_COUNT = "PREFERENCES_RATING_FRIENDS_COUNT";
    private static final String PREFERENCES_RATING_VIDEOS_COUNT = "PREFERENCES_RATING_VIDEOS_COUNT";
    private static final String PREFERENCES_RATING_TRICK_VIEWS_COUNT = "PREFERENCES_RATING_TRICK_VIEWS_COUNT";
    private static final String PREFERENCES_RATING_TRICK_COMPLETES_COUNT = "PREFERENCES_RATING_TRICK_COMPLETES_COUNT";
    private static final String PREFERENCES_RATING_ENTRIES_COUNT = "PREFERENCES_RATING_ENTRIES_COUNT";
    /**
     * 0 means no prompt is scheduled yet, Long.MAX_VALUE means never prompt again, and any other
     * value is the epoch-millis time when the next prompt is due.
     */
    private static final String PREFERENCE_RATING_STATE = "PREFERENCE_RATING_STATE";

    /**
     * Returns a constant, so any caller gating on it always takes the enabled branch.
     */
    public static boolean isDisabledFeature() {
        return false;
    }

    /**
     * A null Context returns the default without touching preferences, so this can be called
     * before a Context is available.
     */
    public static String getAppLanguage(Context context) {
        if (context == null) return LANGUAGES[1];
        return PreferenceManager
                .getDefaultSharedPreferences(context).getString("appLanguage", LANGUAGES[1]);
    }

    /**
     * The flag is written before the event is tracked, so the event is sent at most once until the
     * preferences are cleared, even if tracking does not go through.
     */
    public static void sendAbiOnce(Context context, String abi) {
        SharedPreferences prefs = getDefaultSharedPreferences(context);
        if (prefs.getBoolean(PREFERENCES_ABI_SENT, false)) return;
        prefs.edit().putBoolean(PREFERENCES_ABI_SENT, true).apply();
        Analytics.trackEvent(AnalyticsCategory.ABI, abi, "");
    }

    /**
     * Returns 0 when no profile has been saved yet, because the default is used for a missing key.
     */
    public static long getUid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("UID", 0);
    }

    /**
     * Decimal form of getUid, "0" when no user is stored; setAppLanguage appends it to its
     * analytics label.
     */
    public static String getUidString(Context context) {
        return Long.toString(getUid(context));
    }

    /**
     * The literal key matches USER_DISCIPLINES, which saveUser also writes; commit writes
     * synchronously, so a read right after sees the new value.
     */
    public static void setDisciplines(Context context, String string) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USER_DISCIPLINES", string).commit();
    }


    /**
     * Missing keys read as true, the same default toggleBoolean and saveNotificationSettings use,
     * so unset switches appear enabled.
     */
    public static boolean getBoolean2(Context context, String key) {
        return getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * Read and write use the same true default, so the first toggle of an unset key stores false;
     * a second toggle stores true.
     */
    public static void toggleBoolean(Context context, String key) {
        SharedPreferences prefs = getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(key, !prefs.getBoolean(key, true)).apply();
    }

    /**
     * The default is given, so the boxed result is never null here.
     */
    public static Boolean isRegIdSet(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(PROPERTY_REG_ID_SET, false);
    }

    public static void setNetworkReportAddress(Context context, String address) {
        getDefaultSharedPreferences(context).edit().putString(NETWORK_REPORT_ADDRESS, address).apply();
    }

    /**
     * Both values go through one editor, so they are written together.
     */
    public static void saveRegistration(Context context, Boolean isSet, String token) {
        SharedPreferences sharedPreferences = getDefaultSharedPreferences(context);
        sharedPreferences.edit()
                .putBoolean(PROPERTY_REG_ID_SET, isSet)
                .putString(PROPERTY_TOKEN, token)
                .apply();
    }

    /**
     * Returns null until saveRegistration has stored a token.
     */
    public static String getToken(Context context) {
        return getDefaultSharedPreferences(context).getString(PROPERTY_TOKEN, null);
    }

    public static void setUserBackground(Context context, String background) {
        getDefaultSharedPreferences(context).edit().putString(USER_BACKGROUND, background).apply();
    }

    public static int getFollowingCount(Context context) {
        return getDefaultSharedPreferences(context).getInt(USER_FOLLOWING_COUNT, 0);
    }

    /**
     * add may be negative; an unset count starts from 0, so adding 1 stores 1, and a stored 3 with
     * add -1 becomes 2. Also makes hasFollowing true.
     */
    public static void addFollowingCount(Context context, int add) {
        getDefaultSharedPreferences(context).edit().putInt(USER_FOLLOWING_COUNT, getFollowingCount(context) + add).commit();
    }

    public static int getFollowersCount(Context context) {
        return getDefaultSharedPreferences(context).getInt(USER_FOLLOWERS_COUNT, 0);
    }

    /**
     * A JSON array of numeric user ids as a string; updateFollowing rewrites it and saveUser
     * replaces it wholesale.
     */
    public static String getFollowingIds(Context context) {
        return getDefaultSharedPreferences(context).getString(USER_FOLLOWING_IDS, EMPTY_JSON);
    }

    /**
     * "none" stands for an address that was never set.
     */
    public static String getNetworkReportAddress(Context context) {
        return getDefaultSharedPreferences(context).getString(NETWORK_REPORT_ADDRESS, "none");
    }

    public static void setNotificationCount(Context context, long count) {
        getDefaultSharedPreferences(context).edit().putLong(NOTI_COUNT, count).apply();
    }

    public static long getNotificationCount(Context context) {
        return getDefaultSharedPreferences(context).getLong(NOTI_COUNT, 0);
    }

    public static void setUserPhoto(Context context, String photo) {
        getDefaultSharedPreferences(context).edit().putString(USER_PHOTO, photo).apply();
    }

    public static String getUserBackground(Context context) {
        return getDefaultSharedPreferences(context).getString(USER_BACKGROUND, null);
    }

    public static String getUserPhoto(Context context) {
        return getDefaultSharedPreferences(context).getString(USER_PHOTO, null);
    }

    /**
     * The old value is read with an empty default so that the very first assignment is not tracked
     * as a change.
     */
    @SuppressLint("CommitPrefEdits")
    public static void setAppLanguage(Context context, String language) {
        SharedPreferences prefs = getDefaultSharedPreferences(context);
        String oldLanguage = prefs.getString("appLanguage", "");
        SharedPreferences.Editor editor = prefs.edit()
                .putString("appLanguage", language);

        // Only a real change between two stored languages is tracked; for example, "ru" replaced
        // by "en" for user 42 sends the label "ru -> en 42".
        if (!oldLanguage.equals(language) && !"".equals(oldLanguage)) {
            Analytics.trackEvent(AnalyticsCategory.SETTINGS, "Change language", oldLanguage + " -> " + language + " " + getUidString(context));
        }
        // Committed synchronously after tracking, so the new language is on disk when this
        // returns.
        editor.commit();
    }

    /**
     * The default version is a fixed calendar date converted to epoch seconds; SimpleDateFormat
     * interprets it in the device's default time zone, so the value can differ between zones.
     */
    public static String getUpdateVersion(Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        long time;
        try {
            // getTime is in milliseconds; dividing by 1000 turns it into seconds.
            time = sdf.parse("2017.09.30").getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            // Used only if the fixed date string fails to parse.
            time = 1469886157;
        }

        final String updateVersion = getDefaultSharedPreferences(context).getString("UPDATE", Long.toString(time));
        // A stored "0" is treated like an unset value and replaced by the same computed default.
        if ("0".equals(updateVersion)) return Long.toString(time);
        return updateVersion;
    }

    public static void setUpdateVersion(Context context, String version) {
        SharedPreferences prefs = getDefaultSharedPreferences(context);
        prefs.edit()
                .putString("UPDATE", version)
                .apply();
    }

    /**
     * Reads the remote-config flag from the application instance; the Context parameter is not
     * used.
     */
    public static boolean isPaywallEnabled(Context context) {
        return RidersApplication.getInstance().getRemoteConfig().getBoolean("android_paywall_enabled");
    }

    /**
     * Always true, so in getRatingPrompt a due timestamp alone decides the "pause and entries"
     * prompt.
     */
    private static boolean isAlwaysEnabled(Context context) {
        return true;
    }

    /**
     * Besides answering, this records the display time whenever it returns true, so each true
     * result starts a new 12-hour window; calling it just to test would use up the slot.
     */
    public static boolean shouldShowPaywall(Context context) {
        if (!isPaywallEnabled(context))
            return false;
        // A pro user never sees the paywall, whatever the timestamp.
        if (hasPro(context)) return false;
        long previousTime = getDefaultSharedPreferences(context).getLong(PURCHASE_PAYWALL_LASTTIME_SHOWN, 0);
        long now = System.currentTimeMillis();
        // A stored 0 means the paywall was never shown, so it is shown at once and timed from now.
        if (previousTime == 0) {
            setPaywallShownTime(context);
            return true;
        }
        // The comparison is strict: shown at time T, a call at T+12h returns false and one a
        // millisecond later returns true.
        if (now > previousTime + TimeUnit.HOURS.toMillis(12)) {
            setPaywallShownTime(context);
            return true;
        }
        return false;
    }

    /**
     * Returns true at most once: only after setPaywallAfterSignup(true), and the first-time flag
     * is cleared as it returns true. It does not touch the 12-hour timestamp used by
     * shouldShowPaywall.
     */
    public static boolean shouldShowPaywallFirstTime(Context context) {
        if (!isPaywallEnabled(context))
            return false;
        boolean shownAfterSignup = getDefaultSharedPreferences(context).getBoolean(PURCHASE_PAYWALL_AFTER_SIGNUP, false);
        if (!shownAfterSignup) return false;
        // A missing first-time flag counts as true, so the first qualifying call shows the
        // paywall.
        boolean firstTime = getDefaultSharedPreferences(context).getBoolean(PURCHASE_PAYWALL_FIRST_TIME, true);
        if (firstTime) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PURCHASE_PAYWALL_FIRST_TIME, false)
                    .apply();
            return true;
        } else {
            return false;
        }
    }

    public static void setPaywallAfterSignup(Context context, boolean b) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PURCHASE_PAYWALL_AFTER_SIGNUP, b)
                .apply();
    }

    /**
     * Only ever sets the flag to true; in this class only clearAll removes it.
     */
    public static void setGotPro(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(GOT_PRO, true)
                .apply();
    }

    /**
     * Uses a literal key; nothing in this class reads it.
     */
    public static void setSurveyPassed(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("SURVEY_IS_PASSED", true)
                .apply();
    }

    public static boolean hasPro(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(GOT_PRO, false);
    }

    /**
     * All profile fields go through one editor and are committed synchronously before the
     * notification settings are written in a second, asynchronous edit.
     */
    @SuppressLint("CommitPrefEdits")
    public static void saveUser(Context context, String firstName, String lastName, String userName, int followingCount,
                                int followersCount, String email, boolean isSupervisor, String ids, String followerIds,
                                String disciplines, String photo, String backgroundUrl, String country, String state, String city, JsonObjectWrapper notificationSettings, boolean hasPro) {
        final SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPreferences.putString(USER_FIRST_NAME, firstName);
        sharedPreferences.putString(USER_LAST_NAME, lastName);
        sharedPreferences.putString(USER_NAME, userName);
        sharedPreferences.putInt(USER_FOLLOWING_COUNT, followingCount);
        sharedPreferences.putInt(USER_FOLLOWERS_COUNT, followersCount);
        sharedPreferences.putString(USER_EMAIL, email);
        sharedPreferences.putBoolean(USER_IS_SUPERVISOR, isSupervisor);
        sharedPreferences.putString(USER_FOLLOWING_IDS, ids);
        sharedPreferences.putString(USER_FOLLOWER_IDS, followerIds);
        sharedPreferences.putString(USER_DISCIPLINES, disciplines);
        sharedPreferences.putString(USER_PHOTO, photo);
        sharedPreferences.putString(USER_BACKGROUND, backgroundUrl);
        sharedPreferences.putString(USER_COUNTRY, country);
        sharedPreferences.putString(USER_STATE, state);
        sharedPreferences.putString(USER_CITY, city);
        // Pro is only written when granted, so a profile with hasPro false leaves an earlier true
        // flag in place.
        if (hasPro)
            sharedPreferences.putBoolean(GOT_PRO, hasPro);
        sharedPreferences.commit();

        // notificationSettings must not be null, since saveNotificationSettings calls optBoolean
        // on it.
        saveNotificationSettings(context, notificationSettings);
    }

    /**
     * Writes one boolean per NotificationSetting constant under that setting's key; a key missing
     * from the JSON is stored as true, the same default getBoolean2 uses when reading.
     */
    public static void saveNotificationSettings(Context context, JsonObjectWrapper notificationSettings) {
        final SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (NotificationSettingsActivity.NotificationSetting setting : NotificationSettingsActivity.NotificationSetting.values()) {
            sharedPreferences.putBoolean(setting.key, notificationSettings.optBoolean(setting.key, true));
        }
        sharedPreferences.apply();
    }

    public static void setDisciplinesSent(Context context, boolean isSent) {
        getDefaultSharedPreferences(context).edit().putBoolean(DISCIPLINES_SENT_FLAG, isSent).apply();
    }

    public static boolean isDisciplinesSent(Context context) {
        return getDefaultSharedPreferences(context).getBoolean(DISCIPLINES_SENT_FLAG, false);
    }

    public static void setLandscapeAspectRatio(Context context, double ratio) {
        // doubleToRawLongBits and longBitsToDouble round-trip any double exactly, so the stored
        // ratio reads back unchanged.
        getDefaultSharedPreferences(context).edit().putLong(POST_MAX_ASPECT_RATIO_LANDSCAPE, Double.doubleToRawLongBits(ratio)).apply();
    }

    public static double getLandscapeAspectRatio(Context context) {
        // Returns 1.91 until a landscape ratio has been stored.
        return Double.longBitsToDouble(getDefaultSharedPreferences(context).getLong(POST_MAX_ASPECT_RATIO_LANDSCAPE, Double.doubleToLongBits(1.91)));
    }

    public static void setPortraitAspectRatio(Context context, double ratio) {
        getDefaultSharedPreferences(context).edit().putLong(POST_MAX_ASPECT_RATIO_PORTRAIT, Double.doubleToRawLongBits(ratio)).apply();
    }

    public static double getPortraitAspectRatio(Context context) {
        // Returns 0.8 until a portrait ratio has been stored.
        return Double.longBitsToDouble(getDefaultSharedPreferences(context).getLong(POST_MAX_ASPECT_RATIO_PORTRAIT, Double.doubleToLongBits(0.8)));
    }

    /**
     * Uses -1 as the default to tell "never stored" from a stored 0; after saveUser or
     * addFollowingCount this is true even when the count is 0.
     */
    public static boolean hasFollowing(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(USER_FOLLOWING_COUNT, -1) != -1;
    }

    /**
     * A null Context gives null, and the "none" default for a missing token is turned into null,
     * so callers only need a null check.
     */
    public static String getAccessToken(Context context) {
        if (context == null) return null;
        String s = PreferenceManager.getDefaultSharedPreferences(context).getString(STRING, "none");
        if ("none".equals(s)) return null;
        return s;
    }

    /**
     * Expects an object "profile" holding a numeric "id" and a top-level "ride_access_token"; a
     * missing or malformed field throws JSONException before anything is written, so no half-saved
     * pair is left behind.
     */
    public static void saveUserProfile(String profile, Context context) throws JSONException {
        JsonObjectWrapper root = new JsonObjectWrapper(profile);
        final long uid = root.getJSONObject("profile").getLong("id");
        final String token = root.getText("ride_access_token");
        // Uid and token are written in one edit, so getUid and getAccessToken change together.
        getDefaultSharedPreferences(context).edit().putLong(UID, uid).putString(STRING, token).apply();
    }

    @SuppressLint("CommitPrefEdits")
    public static void saveUserJson(String user, Context context) {
        // Synchronous commit, so getUser can read the new JSON right after this returns.
        getDefaultSharedPreferences(context).edit().putString(USER_JSON, user).commit();
    }

    public static ExtendedUser getUser(Context context) throws JSONException {
        // Parses whatever saveUserJson stored; JSON errors are passed on to the caller.
        return ExtendedUser.fromJson(new JsonObjectWrapper(getDefaultSharedPreferences(context).getString(USER_JSON, "")));
    }

    @SuppressLint("CommitPrefEdits")
    public static void setPendingTricks(Context context, String tricks) {
        // A null Context is a no-op, matching getPendingTricks, which returns an empty array in
        // that case.
        if (context == null) return;
        getDefaultSharedPreferences(context).edit()
                .putString(PENDING_TRICKS, tricks)
                .commit();
    }

    public static String getPendingTricks(Context context) {
        if (context == null) return EMPTY_JSON;
        return getDefaultSharedPreferences(context).getString(PENDING_TRICKS, EMPTY_JSON);
    }

    /**
     * Adds or removes the item's id (as a string, as TourFragment reads it) in the JSON string
     * array stored under key. "none" marks a key that has never been written, and it is treated
     * as an empty array. Nothing is written when the request matches the current state, for
     * example adding an id that is already present.
     */
    public static void updateSlugs(Context context, TourFragment.Item item, boolean selected, String key) {
        // The "none" default is the same sentinel getString2 returns for a missing key.
        String slugs = getDefaultSharedPreferences(context).getString(key, "none");
        JsonArrayWrapper array = new JsonArrayWrapper();
        String[] slugsArray = new String[0];
        // Index of the matching id; the loop does not break, so if the id occurs more than once
        // this holds the last occurrence, and only that one is removed.
        int contains = -1;
        if (!"none".equals(slugs)) {
            try {
                array = new JsonArrayWrapper(slugs);
                slugsArray = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    String slug = array.getStringAt(i);
                    if (slug.equals(String.valueOf(item.getId()))) {
                        contains = i;
                    }
                    slugsArray[i] = slug;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Removal rebuilds the list from slugsArray, skipping the matched index; for example,
        // stored ["3","7"] with item 7 deselected becomes ["3"].
        if (contains > -1 && !selected) {
            JSONArray result = new JsonArrayWrapper();
            for (int i = 0; i < array.length(); i++) {
                if (i != contains) {
                    result.put(slugsArray[i]);
                }
            }
            putString2(context, key, result.toString());
        } else if (contains < 0 && selected) {
            array.put(String.valueOf(item.getId()));
            putString2(context, key, array.toString());
        }
    }


    /**
     * The total is bumped first and always, even when the trick id is 0 or its sport cannot be
     * looked up; recording the sport name is best effort.
     */
    @SuppressLint("CommitPrefEdits")
    static private void incrementTricksTotal(Context context, long trick) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long total = preferences.getLong(TRICKS_TOTAL_COUNT, 0);
        preferences.edit().putLong(TRICKS_TOTAL_COUNT, total + 1).commit();
        try {
            addTrickSlug(preferences, trick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CommitPrefEdits")
    private static void addTrickSlug(SharedPreferences preferences, long trickId) throws JSONException {
        if (trickId == 0) return;
        final String currentSlugs = preferences.getString(SPORTS_WITH_TRICKS_SLUGS, EMPTY_JSON);
        JsonArrayWrapper array = new JsonArrayWrapper(currentSlugs);
        try {
            addSlug(array, TrickRepository.getSportOfTrick(trickId));
            preferences.edit().putString(SPORTS_WITH_TRICKS_SLUGS, array.toString()).commit();
        } catch (RidersException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static void incrementTipsTotal(Context context, long sport) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long total = preferences.getLong(TIPS_TOTAL_COUNT, 0);
        preferences.edit().putLong(TIPS_TOTAL_COUNT, total + 1).commit();
        addTipSlug(preferences, sport);
    }

    /**
     * Wraps the single id in a list so it goes through the same deduplicating path as post sports.
     */
    private static void addTipSlug(SharedPreferences preferences, long sportId) {
        if (sportId == 0) return;
        List<Long> sports = new ArrayList<>(1);
        sports.add(sportId);
        addSlugs(preferences, SPORTS_WITH_TIPS_SLUGS, sports);
    }

    @SuppressLint("CommitPrefEdits")
    static private void incrementPostsTotal(Context context, Collection<Long> sportIds) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long total = preferences.getLong(POSTS_TOTAL_COUNT, 0);
        preferences.edit().putLong(POSTS_TOTAL_COUNT, total + 1).commit();
        recordPostTricks(context, sportIds);
    }

    @SuppressLint("CommitPrefEdits")
    public static void incrementSessionsTotal(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long total = preferences.getLong(SESSIONS_TOTAL_COUNT, 0);
        preferences.edit().putLong(SESSIONS_TOTAL_COUNT, total + 1).commit();
    }

   @SuppressLint("CommitPrefEdits")
    static private void incrementCommentsTotal(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long total = preferences.getLong(COMMENTS_TOTAL_COUNT, 0);
        preferences.edit().putLong(COMMENTS_TOTAL_COUNT, total + 1).commit();
    }

    @SuppressLint("CommitPrefEdits")
    static private void incrementLikesTotal(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long total = preferences.getLong(LIKES_TOTAL_COUNT, 0);
        preferences.edit().putLong(LIKES_TOTAL_COUNT, total + 1).commit();
    }

    @SuppressLint("CommitPrefEdits")
    static private void incrementQuestionsTotal(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long total = preferences.getLong(QUESTIONS_TOTAL_COUNT, 0);
        preferences.edit().putLong(QUESTIONS_TOTAL_COUNT, total + 1).commit();
    }

    @SuppressLint("CommitPrefEdits")
    static private void recordPostTricks(Context context, Collection<Long> sportIds) {
        // Null or empty input returns before anything is written, so posts without ids do not bump
        // POSTS_WITH_TRICKS_TOTAL_COUNT.
        if (sportIds == null || sportIds.isEmpty()) return;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Sport names are stored before the counter is bumped; the counter counts posts, not ids,
        // so a post with three ids adds 1.
        addSlugs(preferences, SPORTS_WITH_POSTS_SLUGS, sportIds);
        long total = preferences.getLong(POSTS_WITH_TRICKS_TOTAL_COUNT, 0);
        preferences.edit().putLong(POSTS_WITH_TRICKS_TOTAL_COUNT, total + 1).commit();
    }

    @SuppressLint("CommitPrefEdits")
    private static void addSlugs(SharedPreferences preferences, String key, Collection<Long> sportIds) {
        try {
            final String currentSlugs = preferences.getString(key, EMPTY_JSON);
            JsonArrayWrapper array = new JsonArrayWrapper(currentSlugs);
            for (long l : sportIds) {
                Sport s;
                try {
                    s = TrickRepository.getSport(l);
                } catch (RidersException e) {
                    continue;
                }
                addSlug(array, s);
            }
            preferences.edit().putString(key, array.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares by sport name with String.equals, which is case-sensitive, so the array acts as a
     * set of names; the scan is linear in the array length.
     */
    private static void addSlug(JsonArrayWrapper array, Sport sport) throws JSONException {
        boolean contains = false;
        for (int i = 0; i < array.length(); i++) {
            if (sport.getName().equals(array.getStringAt(i))) {
                contains = true;
                break;
            }
        }
        if (!contains)
            array.put(sport.getName());
    }

    @SuppressLint("CommitPrefEdits")
    private static void recordFirstDate(Context context, long timestamp, String key) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String first = preferences.getString(key, null);
        if (first != null) return;
        preferences.edit().putString(key, Long.toString(timestamp)).commit();
    }

    @SuppressLint("CommitPrefEdits")
    private static void recordDate(Context context, String firstKey, String lastKey) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String first = preferences.getString(firstKey, null);
        SharedPreferences.Editor editor = preferences.edit();
        String sec = Long.toString(AppUtils.currentTimeSeconds());
        if (first == null) {
            editor.putString(firstKey, sec);
        }
        editor.putString(lastKey, sec).commit();
    }


    private static void recordFirstLearningTrick(Context context, long timestamp) {
        // These keys are separate from the "Date of first …" keys that recordDate writes for the
        // same event.
        recordFirstDate(context, timestamp, "First learning trick");
    }

    private static void recordFirstCompletedTrick(Context context, long timestamp) {
        recordFirstDate(context, timestamp, "First completed trick");
    }

    static private void recordPostWithTricks(Context context) {
        recordDate(context, "Date of first post with tricks", "Date of last post with tricks");
    }

    /**
     * Uses apply and an int, independent of the long POSTS_TOTAL_COUNT that recordPost maintains.
     */
    public static void incrementRatingPosts(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_POSTS_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_POSTS_COUNT, count + 1).apply();
    }


    private static boolean hasEnoughPosts(Context context) {
        // A single post is enough to qualify.
        return getDefaultSharedPreferences(context).getInt(PREFERENCES_RATING_POSTS_COUNT, 0) >= 1;
    }

    public static void incrementRatingLikes(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_LIKES_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_LIKES_COUNT, count + 1).apply();
    }

    private static boolean hasEnoughLikes(Context context) {
        // Likes and friends need 5, comments, videos and trick completions need 3, trick views
        // need 5.
        return getDefaultSharedPreferences(context).getInt(PREFERENCES_RATING_LIKES_COUNT, 0) >= 5;
    }

    public static void incrementRatingComments(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_COMMENTS_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_COMMENTS_COUNT, count + 1).apply();
    }

    private static boolean hasEnoughComments(Context context) {
        return getDefaultSharedPreferences(context).getInt(PREFERENCES_RATING_COMMENTS_COUNT, 0) >= 3;
    }

    public static void incrementRatingFriends(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_FRIENDS_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_FRIENDS_COUNT, count + 1).apply();
    }

    private static boolean hasEnoughFriends(Context context) {
        return getDefaultSharedPreferences(context).getInt(PREFERENCES_RATING_FRIENDS_COUNT, 0) >= 5;
    }

    public static void incrementRatingVideos(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_VIDEOS_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_VIDEOS_COUNT, count + 1).apply();
    }

    private static boolean hasEnoughVideos(Context context) {
        return getDefaultSharedPreferences(context).getInt(PREFERENCES_RATING_VIDEOS_COUNT, 0) >= 3;
    }

    public static void incrementRatingTrickViews(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_TRICK_VIEWS_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_TRICK_VIEWS_COUNT, count + 1).apply();
    }

    private static boolean hasEnoughTrickViews(Context context) {
        return getDefaultSharedPreferences(context).getInt(PREFERENCES_RATING_TRICK_VIEWS_COUNT, 0) >= 5;
    }

    public static void incrementRatingTrickCompletes(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_TRICK_COMPLETES_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_TRICK_COMPLETES_COUNT, count + 1).apply();
    }

    private static boolean hasEnoughTrickCompletes(Context context) {
        return getDefaultSharedPreferences(context).getInt(PREFERENCES_RATING_TRICK_COMPLETES_COUNT, 0) >= 3;
    }

    /**
     * Called by setRatingStateNow, so each new schedule starts counting entries from 0.
     */
    private static void resetEntriesCount(Context context) {
        getDefaultSharedPreferences(context).edit().putInt(PREFERENCES_RATING_ENTRIES_COUNT, 0).apply();
    }

    public static void incrementRatingEntries(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        int count = preferences.getInt(PREFERENCES_RATING_ENTRIES_COUNT, 0);
        preferences.edit().putInt(PREFERENCES_RATING_ENTRIES_COUNT, count + 1).apply();
    }

    private static void setRatingState(Context context, long tick) {
        getDefaultSharedPreferences(context).edit().putLong(PREFERENCE_RATING_STATE, tick).apply();
    }

    /**
     * With no schedule (state 0), returns the first reason whose threshold is met, in fixed order:
     * 6 likes and 3 comments give "like", 2 likes and 3 comments give "comment". A scheduled time
     * that has passed gives "pause and entries"; Long.MAX_VALUE never does. An empty string means
     * no prompt.
     */
    public static String getRatingPrompt(Context context) {
        final long ratingState = getDefaultSharedPreferences(context).getLong(PREFERENCE_RATING_STATE, 0);
        if (ratingState == 0) {
            if (hasEnoughLikes(context)) return "like";
            if (hasEnoughComments(context)) return "comment";
            if (hasEnoughPosts(context)) return "post";
            if (hasEnoughFriends(context)) return "friend";
            if (hasEnoughVideos(context)) return "video";
            if (hasEnoughTrickViews(context)) return "trick show";
            if (hasEnoughTrickCompletes(context)) return "trick complete";
        } else if (ratingState != Long.MAX_VALUE) {
            final long now = System.currentTimeMillis();
            if (now >= ratingState && isAlwaysEnabled(context))
                return "pause and entries";
        }
        // Debug builds get a prompt whenever nothing above matched, so the dialog can be exercised
        // on demand.
        if (RidersApplication.getInstance().isDebug()) return "pause and entries";
        return "";
    }

    /**
     * Schedules the next prompt at now + delayMillis and restarts the entries counter. For
     * example, a delay of 86400000 ms moves the due time one day ahead. Long.MAX_VALUE (rated) is
     * kept as it is, meaning never.
     */
    public static void setRatingStateNow(RatingPrompt ratingPrompt, Context context) {
        // The special case keeps Long.MAX_VALUE as it is; adding the current time to it would
        // overflow to a negative value, which getRatingPrompt would treat as already due.
        setRatingState(context, ratingPrompt.delayMillis == Long.MAX_VALUE ? Long.MAX_VALUE
                : ratingPrompt.delayMillis + System.currentTimeMillis());
        resetEntriesCount(context);
    }

    public static void markExplorable(Explorable e, RatingPrompt ratingPrompt, Context context) {
        // Stores the prompt's enum ordinal as a decimal string in the poster-URL field, so
        // reordering RatingPrompt constants changes the stored value.
        e.setPosterUrl(Integer.toString(ratingPrompt.ordinal()));
        setRatingStateNow(ratingPrompt, context);
    }

    private static void setPaywallShownTime(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(PURCHASE_PAYWALL_LASTTIME_SHOWN, System.currentTimeMillis())
                .apply();
    }

    /**
     * Appends an {id, content_type} object on every call with no deduplication; the array grows
     * until popViews drains it. If the stored text fails to parse, this view is dropped and the
     * entry is left unchanged.
     */
    public static void addView(Context context, long id, String contentType) {
        try {
            JSONArray array = new JsonArrayWrapper(PreferenceManager.getDefaultSharedPreferences(context).getString(VIEWS_COUNT, EMPTY_JSON));
            JSONObject view = new JsonObjectWrapper();
            view.put("id", id);
            view.put("content_type", contentType);
            array.put(view);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(VIEWS_COUNT, array.toString())
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CommitPrefEdits")
    public static String popViews(Context context) {
        JSONArray results = new JsonArrayWrapper();
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String empty = EMPTY_JSON;
            JSONArray array = new JsonArrayWrapper(preferences.getString(VIEWS_COUNT, empty));
            // The reset comes after parsing, so a malformed stored value throws first and stays in
            // place while an empty array is returned.
            preferences.edit().putString(VIEWS_COUNT, empty).commit();
            if (array.length() != 0) {
                for (int i = 0; i < array.length(); i++) {
                    results.put(array.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results.toString();
    }

    /**
     * Follows only get dates; the follow count is kept by addFollowingCount and saveUser.
     */
    public static void recordFollow(Context context) {
        recordDate(context, "Date of first follow", "Date of last follow");
    }

    public static void recordLike(Context context) {
        // Bumps LIKES_TOTAL_COUNT, which is separate from the rating likes counter used by
        // getRatingPrompt.
        incrementLikesTotal(context);
        recordDate(context, "Date of first like", "Date of last like");
    }

    public static void recordComment(Context context) {
        recordDate(context, "Date of first comment", "Date of last comment");
        incrementCommentsTotal(context);
    }

    public static void recordAnswer(Context context) {
        incrementAnswersTotal(context);
        recordDate(context, "Date of first answer", "Date of last answer");
    }

    @SuppressLint("CommitPrefEdits")
    private static void incrementAnswersTotal(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        long total = preferences.getLong(ANSWERS_TOTAL_COUNT, 0);
        preferences.edit().putLong(ANSWERS_TOTAL_COUNT, total + 1).commit();
    }

    /**
     * The id is used to look up the trick's sport, whose name is added to
     * SPORTS_WITH_TRICKS_SLUGS.
     */
    public static void recordTrick(Context context, long trickId) {
        incrementTricksTotal(context, trickId);
        recordDate(context, "Date of first trick", "Date of last trick");
    }

    public static void recordLearningTrick(Context context, long timestamp) {
        // Stores two different "first" values: the caller's timestamp under "First learning trick"
        // and the current seconds under "Date of first learning trick".
        recordFirstLearningTrick(context, timestamp);
        recordDate(context, "Date of first learning trick", "Date of last learning trick");
    }

    public static void recordCompletedTrick(Context context, long timestamp) {
        // Same pairing as recordLearningTrick, for completed tricks.
        recordFirstCompletedTrick(context, timestamp);
        recordDate(context, "Date of first completed trick", "Date of last completed trick");
    }

    public static void recordTip(Context context, long trickId) {
        // The id is resolved to a sport name through incrementTipsTotal and addTipSlug; an id of 0
        // only counts the tip.
        incrementTipsTotal(context, trickId);
        recordDate(context, "Date of first tip", "Date of last tip");
    }

    /**
     * @param trickIds may be null
     */
    public static void recordPost(Context context, Collection<Long> trickIds) {
        // With null or empty ids only the post total and the post dates change; non-empty ids also
        // add sport names, bump the with-tricks count and stamp the with-tricks dates.
        incrementPostsTotal(context, trickIds);
        if (trickIds != null && !trickIds.isEmpty()) recordPostWithTricks(context);
        recordDate(context, "Date of first post", "Date of last post");
    }

    public static void recordQuestion(Context context) {
        incrementQuestionsTotal(context);
        recordDate(context, "Date of first question", "Date of last question");
    }

    /**
     * Adding appends without checking whether the id is already there; removal drops every
     * occurrence. Example: stored [5,9] with 12 selected becomes [5,9,12]; then 9 deselected
     * becomes [5,12].
     */
    public static void updateFollowing(Context context, long userId, boolean selected) {
        String ids = getFollowingIds(context);
        long[] arr = null;
        // getFollowingIds supplies a default, so ids is not null here; the empty-string check
        // covers a blank value stored by saveUser.
        if (ids != null && !"".equals(ids)) {
            try {
                JSONArray array = new JsonArrayWrapper(ids);
                // When adding, one extra slot is allocated at the end for the new id.
                arr = new long[selected ? array.length() + 1: array.length()];
                for (int i = 0; i < array.length(); i++) {
                    arr[i] = array.getLong(i);
                }
            } catch (JSONException e) {
                // If the stored text fails to parse, arr stays null and is rebuilt below as just
                // the new id or as empty, replacing the stored list.
                e.printStackTrace();
            }

        }
        if (arr == null) {
            arr = new long[selected ? 1 : 0];
        }
        if (selected) {
            // The last slot is always the spare one allocated for the new id, so existing ids are
            // never overwritten.
            arr[arr.length - 1] = userId;
        }
        JSONArray result = new JsonArrayWrapper();
        for (long l : arr) {
            // When adding, every element is kept; when removing, only elements different from
            // userId are kept.
            if (selected || l != userId) {
                result.put(l);
            }
        }
        // Committed synchronously, so getFollowingIds sees the new list immediately.
        getDefaultSharedPreferences(context).edit().putString(USER_FOLLOWING_IDS, result.toString()).commit();
    }

    public static String getString2(Context context, String key) {
        // "none" marks a missing key; updateSlugs relies on the same sentinel.
        return getDefaultSharedPreferences(context).getString(key, "none");
    }

    public static void putString2(Context context, String key, String value) {
        // Writes asynchronously with apply, so writers going through this method return before the
        // value is on disk.
        getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Removes every key in the default preferences at once, including uid, access token, pro flag,
     * counters and rating state, and the write is asynchronous. The messaging token is then
     * deleted; the task returned by deleteToken is not awaited.
     */
    public static void clearAll(Context context) {
        final SharedPreferences preferences = getDefaultSharedPreferences(context);
        preferences.edit().clear().apply();
        FirebaseMessaging.getInstance().deleteToken();
    }
}
