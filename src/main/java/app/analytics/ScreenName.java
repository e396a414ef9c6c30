/*
 * Fixed set of screen identifiers. Analytics.trackScreen and trackScreenWithSuffix report the
 * label as the screen_name parameter of a screen_view event. Constants are grouped by app area.
 * Labels built with " : " separators read as a path from area to sub-screen, such as "Trick : New
 * : Category : Name". Only the label is sent, never the constant name.
 */
package app.analytics;

public enum ScreenName {

    SPLASH("Splash"),
    TOUR("Tour"),
    LOGIN("Login"),
    CREATE_ACCOUNT("Create account"),
    SIGN_IN("Sign in"),
    RESET_PASSWORD("Reset password"),
    VK_CAPTCHA("VK Captcha"),

    EDITORS_PICKS("Editors Picks"),
    /**
     * The trailing ": " makes this label a prefix for trackScreenWithSuffix, which appends its
     * suffix with no separator.
     */
    RECENT("Recent: "),
    IMAGE_CROP("Image crop"),

    TRENDING("Trending"),
    HASHTAG("Hashtag"),
    NEARBY("Nearby"),
    NEAR("Near"),

    LIKES("Likes"),
    UPVOTES("Upvotes"),

    VIDEO_PREVIEW("Video preview"),
    ADD_MEDIA("Add media"),
    EDIT_POST("Edit post"),
    MEDIA_ITEM("Media item"),

    FOLLOWING("Following"),
    FOLLOWERS("Followers"),
    PROFILE("Profile"),
    SETTINGS("Settings"),
    FEED("Feed"),
    START_LANGUAGE("Start language"),
    CHANGE_LANGUAGE("Change language"),
    COMPOSE("Compose"),
    SETTINGS_NOTIFICATIONS("Settings notifications"),
    HOWTO_VIDEO("Howto video"),
    /**
     * Labels need not match constant names: EXAMPLE reports as "Trick video".
     */
    EXAMPLE("Trick video"),
    NOTIFICATIONS("Notifications"),
    SEARCH_RIDERS("Search riders"),
    REPLIES_LIST("Replies list"),
    TRICK_QUESTION("Question compose"),
    TRICK_QUESTION_LIST("Questions list"),
    TRICK_ANSWER("Answer compose"),
    TRICK_ANSWER_LIST("Answers list"),

    /**
     * Uses " : " with spaces, unlike the ": " in the Compose labels below, so a filter on one
     * separator won't match the other.
     */
    TRICK_RIDERS("Trick : Users"),

    COMPOSE_SPORTS_LIST("Compose: Sports list"),
    COMPOSE_TRICKS_LIST("Compose: Tricks list"),

    TRICKS_SPORTS_LIST("Sports menu"),
    SPORT("Sport"),
    CATEGORY("Category"),
    HUB("Trick Hub"),

    TRICK_VIEW("Trick"),

    TRICK_ADD("Trick : New"),
    TRICK_NEW_NAME("Trick : New : Name"),
    TRICK_NEW_SPORT("Trick : New : Sport"),
    TRICK_NEW_CATEGORY("Trick : New : Category"),
    TRICK_NEW_CATEGORY_NAME("Trick : New : Category : Name"),

    TRICK_TIP("Tip"),
    TRICK_TIP_ADD("Tip : New"),
    TIP_NEW_LANGUAGE("Tip : New : Language"),
    TIP_NEW_VIDEO("Tip : New : Video"),
    TIP_NEW_VIDEO_PC("Tip : New : Video : Computer"),
    TIP_NEW_VIDEO_LOCAL("Tip : New : Video : Library"),
    TIP_NEW_DESCRIPTION("Tip : New : Description"),
    TIP_NEW_STEP("Tip : New : Step"),
    TIP_VIDEO("Tip : Video"),
    TIP_LIST("Tip : List"),

    PROFILE_SPORTS("Profile : Sports"),

    PROFILE_TRICKS("Profile : Tricks"),
    PROFILE_TRICKS_DETAILS("Profile : Tricks : Details"),

    PROFILE_BIO("Profile : Bio"),
    PROFILE_BIO_EDIT("Profile : Bio : Edit"),
    /**
     * This label starts with "User" rather than "Profile", so it does not group with the other
     * Profile paths in reports.
     */
    PROFILE_TIP_LIST("User : Tip : List"),
    PROFILE_BIO_EDIT_SPORTS("Profile : Bio : Edit : Sports"),
    PROFILE_BIO_EDIT_NAME("Profile : Bio : Edit : Name"),
    PROFILE_BIO_EDIT_ABOUT("Profile : Bio : Edit : About"),
    PROFILE_BIO_EDIT_LOCATION("Profile : Bio : Edit : Location"),
    PROFILE_BIO_EDIT_GEAR("Profile : Bio : Edit : Gear"),
    PROFILE_BIO_EDIT_AWARDS("Profile : Bio : Edit : Awards"),
    PROFILE_BIO_EDIT_WEBSITE("Profile : Bio : Edit : Website"),
    PROFILE_BIO_EDIT_FACEBOOK("Profile : Bio : Edit : Facebook"),
    PROFILE_BIO_EDIT_INSTAGRAM("Profile : Bio : Edit : Instagram"),
    PROFILE_BIO_EDIT_SNAPCHAT("Profile : Bio : Edit : Snapchat"),
    PROFILE_BIO_EDIT_TWITTER("Profile : Bio : Edit : Twitter"),
    PROFILE_BIO_EDIT_VK("Profile : Bio : Edit : VK"),
    PROFILE_BIO_EDIT_YOUTUBE("Profile : Bio : Edit : Youtube"),


    FIND_RIDERS_CONTACT("Find Riders : Compose"),
    FIND_RIDERS_COACH("Find Riders : Coach"),
    FIND_RIDERS_FILTER("Find Riders : Filter"),
    FIND_RIDERS_LOCATIONS("Find Riders : Location list"),
    FIND_RIDERS_LIST("Find Riders : List"),
    FIND_RIDERS_SPORTS("Find Riders : Sport list"),

    PURCHASE_PRO_COMMON("Purchase PRO : Common"),
    PURCHASE_PRO_INDIVIDUAL("Purchase PRO : Individual"),
    PURCHASE_PRO_DONATE_MORE("Purchase PRO : Donate More"),
    ;



    /**
     * The exact screen_name text. Two constants with the same label could not be told apart in
     * reports, because only the label is sent.
     */
    public final String label;


    ScreenName(String label) {
        this.label = label;
    }


}
