/*
 * Turns app records into readable analytics text and sends events and user data to two sinks.
 * Screen views and category events go as Bundles to the analytics object held by
 * RidersApplication. User identity, user properties and property-bearing events go to the
 * Amplitude singleton. describeQuestion, describeTrick and formatTrick chain together to build a
 * "sport / category / image url" string from DAO records, while describeCategory builds a similar
 * string through TrickRepository. No state is kept between calls; each method reads what it needs
 * from the app component, prefs or repository.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Question;

import java.util.Locale;

import org.json.JSONException;

import app.databinding.font.Category;
import app.databinding.font.Sport;
import app.databinding.font.Trick;

import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.TextFormatter;

import app.prefs.TrickRepository;

public class Analytics {


    /**
     * Adds one property and absorbs failures: a null target is a no-op and a JSONException is only
     * printed, so callers can chain puts without try blocks.
     */
    public static void putParam(String key, Object value, JsonObjectWrapper properties) {
        if (properties == null) return;
        try {
            properties.put(key, value);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * The sport is looked up by the category's sport id. A RidersException yields the placeholder
     * text instead of an exception.
     */
    public static String describeCategory(long id) {
        try {
            Category category = TrickRepository.getCategory(id);
            Sport sport = TrickRepository.getSport(category.getSportId());
            return sport.getName() + " / " + category.getName();
        } catch (RidersException ignored) {
            ignored.printStackTrace();
        }
        return "Category not found";
    }


    /**
     * Null gives an empty string; otherwise title, comment and the trick description from
     * describeTrick are joined with ", ".
     */
    public static String describeQuestion(Question q) {
        if (q == null) return "";
        return new StringBuilder(q.getTitle())
                .append(", ")
                .append(q.comment)
                .append(", ")
                .append(describeTrick(q.trickId))
                .toString();
    }


    public static String describeTrick(long id) {
        // Loads the trick by id through the DAO session; a null result is reported by formatTrick
        // as "trick not found".
        Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(id);
        return formatTrick(trick);
    }


    public static String formatTrick(Trick trick) {
        if (trick == null) return "trick not found";
        String sportError = null;
        String categoryError = null;
        Category category = trick.getCategory();
        Sport sport = null;
        // The sport is looked up only when a category exists, so a trick without one yields "sport
        // not found / category not found / " followed by its image url.
        if (category == null) {
            categoryError = "category not found";
        } else {
            sport = AppComponent.getComponent().getDaoSession().getSportDao().load(category.getSportId());
        }
        if (sport == null) {
            sportError = "sport not found";
        }
        String result = (sportError == null ? sport.getName() : sportError)
                + " / "
                + (categoryError == null ? category.getName() : categoryError)
                + " / "
                + trick.getImageUrl()
                ;
        return result.toLowerCase(Locale.US);
    }


    public static void trackScreen(ScreenName screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName.label);
        RidersApplication.getInstance().getAnalytics().logEvent("screen_view", params);
    }


    public static void trackScreenWithSuffix(ScreenName screenName, String suffix) {
        Bundle params = new Bundle();
        // The suffix is appended with no separator, so RECENT with the suffix "bmx" is logged as
        // "Recent: bmx".
        params.putString("screen_name", screenName.label + suffix);
        RidersApplication.getInstance().getAnalytics().logEvent("screen_view", params);
    }


    public static void setUserProperties(Context c) {
        // Passes false for both flags.
        updateUserProperties(c, false, false);
    }


    public static void updateUserProperties(Context c, boolean align, boolean overwrite) {
        // Returns before any Amplitude call when the prefs flag is set.
        if (AppPrefs.isDisabledFeature()) return;
        try {
            ExtendedUser user = AppPrefs.getUser(c);
            if (user != null) {
                Amplitude.getInstance().setUserId(Long.toString(user.id));

                JsonObjectWrapper properties = new JsonObjectWrapper();
                // Age is sent only when positive and gender only for "f" or "m"; each discipline
                // becomes its own true-valued key with the "[Sport] " prefix.
                if (user.age > 0) putParam("Age", user.age, properties);

                String gender = null;
                if ("f".equals(user.getGender())) gender = "female";
                else if ("m".equals(user.getGender())) gender = "male";
                if (gender != null) putParam("Gender", gender, properties);

                for (String discipline : user.getDisciplines()) {
                    putParam("[Sport] " + TextFormatter.capitalize(discipline), Boolean.TRUE, properties);
                }

                // The upload is skipped when names() returns null; align is passed to Amplitude as
                // the second argument of setUserProperties.
                if (properties.names() != null) {
                    Amplitude.getInstance().setUserProperties(properties, align);
                }
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
    }


    public static void setUserId(String userId) {
        Amplitude.getInstance().setUserId(userId);
    }


    public static void logEventWithProps(String event, JsonObjectWrapper props) {
        Amplitude.getInstance().logEvent(event, props);
    }


    public static void logEventWithValue(String name, String value, String eventType) {
        JsonObjectWrapper properties = new JsonObjectWrapper();
        try {
            properties.put(name, value);
        } catch (JSONException e) {
            // A failed put drops the whole event rather than logging it without the property.
            return;
        }
        logEventWithProps(eventType, properties);
    }


    public static void trackEvent(AnalyticsCategory category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("Action", action);
        params.putString("Label", label);
        // The category label is used as the event name, and action and label are sent as its two
        // string parameters.
        RidersApplication.getInstance().getAnalytics().logEvent(category.label, params);
    }


    public static String nullToEmpty(String string) {
        // Null becomes the literal "<empty>", not an empty string, so absent values stay visible
        // in reports.
        return string == null ? "<empty>" : string;
    }


}
