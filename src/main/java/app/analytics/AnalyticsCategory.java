/*
 * Fixed set of event categories; trackEvent sends the label of one as the event name.
 */
package app.analytics;

public enum AnalyticsCategory {

    TRICKS("Tricks"),
    SPLASH("Splash"),
    PROFILE("Profile"),
    CDN_ERROR("CDN error"),
    RATE("Rate"),
    ABI("ABI"),
    POSTING("Posting"),
    FEED("Feed"),
    TABBAR("Tabbar"),
    NOTIFICATIONS("Notifications"),
    PUSH_NOTIFICATIONS("Push Notifications"),
    ERROR("error"),
    MEDIA_ITEM("Media item"),
    FOLLOWERS("Followers"),
    FOLLOWING("Following"),
    LIKES("Likes"),
    UPVOTES("Upvotes"),
    SEARCH_RIDERS("Search riders"),
    OTHER("Other"),
    SETTINGS("Settings"),
    FIND_RIDERS("Find riders"),
    LOCATION("Location"),
    BIO("Bio"),
    SEARCH("Search"),
    PURCHASE_PRO("Purchase PRO"),
    ;


    /**
     * The text that is reported. It can differ from the constant name in case and spacing: ERROR
     * reports "error".
     */
    public final String label;


    AnalyticsCategory(String label) {
        this.label = label;
    }


}
