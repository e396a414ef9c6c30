/*
 * Builds the argument bundles and intents for the app's screens, and routes push and deep-link
 * targets to them. Most methods fill a Bundle with string keys such as ACTIVITY_TITLE, AB_BUNDLE
 * and AB_MENU, then pass it through startScreen or startScreenForResult into attachScreen.
 * attachScreen sets the ALIGN flag, instantiates the named fragment and, if the activity is an
 * ExplorerView, swaps it in for the caller fragment. Screens that return a result get a target
 * fragment and a request code, usually a RequestCode ordinal, while a smaller group starts
 * separate activities with Intent extras. handlePushTarget maps a target string and id to one of
 * these openers, and openDeepLink feeds it from URI query parameters.
 */
package com.obretia.ride_allinone.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.fragments.find.FindLocationFragment;
import com.obretia.ride_allinone.controller.fragments.find.FindRiderViewModel;
import com.obretia.ride_allinone.controller.fragments.find.FindRidersContactEmailActivity;
import com.obretia.ride_allinone.controller.fragments.find.FindSportFragment;
import com.obretia.ride_allinone.controller.sport.WSCSportListActivity;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.ExtendedUser;
import com.obretia.ride_allinone.model.Question;
import com.obretia.ride_allinone.model.Tip;
import com.obretia.ride_allinone.model.User;
import com.obretia.ride_allinone.presenter.response.Coach;
import com.obretia.ride_allinone.presenter.response.CoachItem;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import com.obretia.ride_allinone.controller.fragments.find.CoachDetailFragment;
import app.databinding.font.Category;
import app.databinding.font.CategoryTranslation;
import app.databinding.font.Sport;
import app.databinding.font.SportTranslation;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.FcmRegistrationState;
import app.prefs.TextFormatter;
import app.profile.BioField;
import app.profile.ProfileBioEditFragment;
import app.profile.ProfileBioFragment;
import app.profile.ProfileFragment;
import app.profile.ProfileTricksFragment2;
import app.profile.ProfileTrickDetailsFragment;
import app.profile.ProfileTricksFragment;
import app.progress.ExplorerView;
import app.prefs.TrickRepository;
import app.tips.TipAddFragment;
import app.tips.TipFragment;
import app.tips.TipListFragment;
import app.tips.TipUploadComputerFragment;
import app.tips.VideoSourceFragment;
import app.trick.CategoryListFragment;
import app.trick.NewTrickFragment;
import app.trick.PlainFragment;
import app.trick.SportListFragment;
import app.trick.TextInputFragment;
import app.trick.TrickAnswersFragment;
import app.trick.TrickCommentFragment;
import app.trick.TrickCommentsFragment;
import app.trick.TrickFragment;
import app.trick.TrickListFragment;
import app.trick.TrickRepliesFragment;
import app.trick.TrickRidersFragment;

import addmedia.CommentsFragment;
import addmedia.FeedFragment;
import addmedia.UserActivityFragment;
import addmedia.TrackerProvider;
import addmedia.UserListFragment;

/**
 * Holds only static methods and a nested enum, so it keeps no state between calls. Each opener
 * builds a fresh bundle, except openSearchSports, which writes into the bundle it is given.
 */
public class Navigator {

    // The ordinals are used as request codes
    public enum RequestCode {
        /**
         * NONE has ordinal 0, not -1, so passing it to an opener that returns a result still sets
         * a target fragment with request code 0. Only the raw -1 used by startScreen skips that
         * step. Inserting or reordering constants changes the codes that receiving fragments
         * compare against.
         */
        NONE,
        CATEGORY_REQUEST,
        DISCIPLINE_REQUEST,
        INPUT_NAME_REQUEST,
        PROFILE_BIO_REQUEST,
        FIND_RIDERS_SPORT,
        FIND_RIDERS_LOCATION,
        /**
         * FIND_RIDERS is ordinal 7 and is used by openSearchSports. FIND_RIDERS_SPORT (5) is used
         * by openSportsSearch and FIND_RIDERS_LOCATION (6) by openLocationSearch.
         */
        FIND_RIDERS
    }

    /**
     * Opens the answer composer for one question of a trick. The question text, the question id
     * and the trick id travel in the top-level bundle. The action bar gets its own nested bundle,
     * whose title joins a label and the trick name with "::".
     */
    public static void openAddAnswer(Activity activity, Fragment fragment, long trickId, long questionId, String question) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question : Add answer", question + ", " + questionId + ", " + Analytics.describeTrick(trickId));
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        bundle.putLong("trickID", trickId);
        bundle.putLong("POST_QUESTION", questionId);
        bundle.putString("QUESTION_TEXT", question);
        bundle.putInt("AB_MENU", ActionBarOption.TRICK_AND_COUNTER.ordinal());
        Bundle abBundle = new Bundle();
        try {
            // getTrickName is the only call here that can throw, so the nested bundle, the back
            // icon and the screen start all sit inside the try. When the lookup fails with
            // RidersException, nothing opens and a trick-not-found message is shown instead.
            abBundle.putString("ACTIVITY_TITLE", activity.getString(R.string.myAnswer) + "::" + TrickRepository.getTrickName
                    (trickId, activity));
            bundle.putBundle("AB_BUNDLE", abBundle);
            bundle.putInt("BACK_IMAGE_RESOURCE", R.drawable.question_cross);
            startScreen(activity, TrickCommentFragment.class.getCanonicalName(), bundle, fragment, true);
        } catch (RidersException e) {
            AppUtils.showTrickNotFound(activity);
            e.printStackTrace();
        }
    }

    public static void openQuestionDetail(Activity activity, Fragment fragment, Question question){
        // A null question returns before any analytics event is recorded.
        if(question == null){
            return;
        }
        // When the caller implements TrackerProvider, an extra event uses its tracker label to
        // record which screen the question came from.
        if(fragment instanceof TrackerProvider) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Select question : Screen", ((TrackerProvider)fragment).getTracker().label);
        }
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Select question", question.comment + ", " + question.id + ", " + Analytics.describeTrick(question.trickId));
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        Bundle abBundle = new Bundle();
        // The question goes both into the action-bar bundle and into the screen's own arguments,
        // so each side reads it from its own bundle.
        abBundle.putParcelable("QUESTION", question);
        bundle.putBundle("AB_BUNDLE", abBundle);
        bundle.putInt("AB_MENU", ActionBarOption.OPTIONS.ordinal());
        bundle.putParcelable("QUESTION", question);
        startScreen(activity, TrickAnswersFragment.class.getCanonicalName(), bundle, fragment, true);
    }

    /**
     * Writes into the caller's args bundle in place rather than into a copy. args must therefore
     * be non-null, and afterwards it also holds AB_BUNDLE, the colors and the ALIGN flag. An
     * earlier QUERY value is carried into the search box, defaulting to an empty string. The
     * result comes back to the caller under FIND_RIDERS.
     */
    public static void openSearchSports(Activity activity, Fragment fragment, Bundle args){
        Bundle abBundle = new Bundle();
        abBundle.putString(ActionBarOption.SEARCH.name(), activity.getString(R.string.searchBySportNameOrLocation));
        abBundle.putInt("SEARCH_FONT_SIZE", 14);
        abBundle.putBoolean("SEARCH_VIEW", false);
        abBundle.putString("QUERY", args.getString("QUERY", ""));
        abBundle.putInt("SEARCH_BG", R.layout.find_riders_search_editor);
        args.putBundle("AB_BUNDLE", abBundle);
        args.putString("ACTIVITY_TITLE", "");
        args.putInt("BG_COLOR", R.color.white);
        args.putInt("TITLE_COLOR", R.color.findRidersGrey);
        args.putInt("AB_MENU", ActionBarOption.SEARCH.ordinal());
        startScreenForResult(activity, FindRiderViewModel.class.getCanonicalName(), args, fragment, true, RequestCode.FIND_RIDERS.ordinal());
    }

    /**
     * Shortcut for openLocationSearch, with poi set to true and the localized place label as the
     * title.
     */
    public static void openPlaceSearch(Activity activity, Fragment fragment){
        openLocationSearch(activity, fragment,true, activity.getString(R.string.place));
    }

    /**
     * The query parameter ends up only as the screen title.
     * FindLocationFragment.putLocationStrings fills the location-specific keys according to poi
     * before the shared white styling is added. The result comes back under FIND_RIDERS_LOCATION.
     */
    public static void openLocationSearch(Activity activity, Fragment fragment, boolean poi, String query){
        Bundle args = new Bundle();
        FindLocationFragment.putLocationStrings(args, poi);
        args.putString("ACTIVITY_TITLE", query);
        args.putInt("BACK_IMAGE_RESOURCE", R.drawable.blue_back_icon);
        args.putInt("BG_COLOR", R.color.white);
        args.putInt("TITLE_COLOR", R.color.findRidersGrey);
        startScreenForResult(activity, FindLocationFragment.class.getCanonicalName(), args, fragment, true, RequestCode.FIND_RIDERS_LOCATION.ordinal());
    }

    /**
     * sportId is handed to FindSportFragment.putSelectedSportIndex so the picker can preselect
     * that sport. The chosen sport comes back under FIND_RIDERS_SPORT.
     */
    public static void openSportsSearch(Activity activity, Fragment fragment, long sportId){
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.findRidersSportsTitle));
        args.putInt("BACK_IMAGE_RESOURCE", R.drawable.blue_back_icon);
        args.putInt("BG_COLOR", R.color.white);
        args.putInt("TITLE_COLOR", R.color.findRidersGrey);
        FindSportFragment.putSelectedSportIndex(args, sportId);
        startScreenForResult(activity, FindSportFragment.class.getCanonicalName(), args, fragment, true, RequestCode.FIND_RIDERS_SPORT.ordinal());
    }

    /**
     * Starts AddMediaActivity preloaded with a trick and its sport. Two lookups are needed: first
     * the trick translation, then the sport translation reached through the trick's category. If
     * either lookup fails with RidersException, the method returns silently, with no screen and no
     * message. The analytics event is sent as soon as the trick resolves, before the sport lookup
     * runs.
     */
    public static void openAddMediaForTrick(Context context, long trickId) {
        TrickTranslation trickTranslation;
        try {
            trickTranslation = TrickRepository.getTranslation(trickId, context);
        } catch (RidersException e) {
            return;
        }
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add media", AppPrefs.getUid(context) + ", " + Analytics.formatTrick(trickTranslation.getTrick()));
        Intent intent = new Intent(context, AddMediaActivity.class);
        SportTranslation sportTranslation;
        try {
            // The category's sport id is the key for this lookup.
            sportTranslation = TrickRepository.getSportTranslation
                    (trickTranslation.getTrick().getCategory().getSportId(), context);
        } catch (RidersException e) {
            return;
        }
        // SPORT_LIST_ACTION gets the sport's internal name while sportName gets its translated
        // description, so the two extras can differ for the same sport. SHOW_TRICK carries the
        // sport's featured value.
        intent.putExtra("SPORT_LIST_ACTION", sportTranslation.getSport().getName())
                .putExtra("SHOW_TRICK", sportTranslation.getSport().getFeatured())
                .putExtra("sportName", sportTranslation.getDescription()).
                putExtra("sportID", sportTranslation.getSportId())
                .putExtra("MEDIA_TRICK_ID", trickTranslation.getTrickId())
                .putExtra("MEDIA_TRICK_NAME", trickTranslation.getName());
        context.startActivity(intent);
    }

    /**
     * Opens AddMediaActivity with no extras, so no trick or sport is preselected.
     */
    public static void openAddMedia(Context context){
        context.startActivity(new Intent(context, AddMediaActivity.class));
    }

    /**
     * Records the event on every call, but starts the purchase screen only when AppPrefs reports
     * that the user lacks PRO.
     */
    public static void openPurchasePro(Context context) {
        Analytics.trackEvent(AnalyticsCategory.PURCHASE_PRO, "Open Purchase PRO", "From : Trick trigger");
        if (!AppPrefs.hasPro(context)) {
            startPurchasePro(context);
        }
    }

    /**
     * Package-private, so other classes in this package can start the purchase screen without the
     * analytics event or the PRO check.
     */
    static void startPurchasePro(Context context) {
        context.startActivity(new Intent(context, PurchaseProActivity.class));
    }

    /**
     * Records the same event as openPurchasePro but adds a condition. The screen opens only when
     * the user lacks PRO and FcmRegistrationState reports not registered; if either is true,
     * nothing starts.
     */
    public static void openPurchaseProIfNeeded(Context context) {
        Analytics.trackEvent(AnalyticsCategory.PURCHASE_PRO, "Open Purchase PRO", "From : Trick trigger");
        if (!AppPrefs.hasPro(context) && !FcmRegistrationState.getInstance().isRegistered()) {
            startPurchasePro(context);
        }
    }

    /**
     * Title example: for the current user with tricksCount 3, the nested title is the plural
     * string for 3, then "::", then the "my tricks" label. For another user, the display name
     * replaces that label. tricksCount is cast to int for the plural lookup, and OPTION_NAME is
     * set to NO_OPTION.
     */
    public static void openUserTricks(Activity activity, User user, Fragment fragment) {
        Bundle args = new Bundle();
        args.putParcelable("USER", user);
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        args.putInt("AB_MENU", ActionBarOption.TRICK_AND_COUNTER.ordinal());
        Bundle abBundle = new Bundle();
        abBundle.putString("ACTIVITY_TITLE", activity.getResources().getQuantityString(R.plurals.tricksCountPlurals, (int) user.tricksCount, (int) user.tricksCount) + "::" + (user.id == AppPrefs.getUid(activity) ? activity.getString(R.string.myTricks) : user.getDisplayName()));
        abBundle.putString("OPTION_NAME", "NO_OPTION");
        args.putBundle("AB_BUNDLE", abBundle);
        startScreen(activity, ProfileTricksFragment.class.getCanonicalName(), args, fragment, true);
    }


    /**
     * Opens the media feed around an explorable, titled with the name of its location, so
     * getLocation() must return a value. The screen is attached with align set to false.
     */
    public static void openContentFeed(Activity activity, Explorable explorable, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", explorable.getLocation().name);
        // Builds a path such as "user_content/videos/42/nearby" for a non-staff-pick item whose
        // getMediaId() is 42. Staff picks use "photos" instead.
        String urlSuffix = explorable.isStaffPick() ? "photos" : "videos";
        String mediaPath = "user_content" + '/' + urlSuffix + '/' + explorable.getMediaId() + '/' + "nearby";
        args.putString("advanced_newsfeed", mediaPath);
        startScreen(activity, FeedFragment.class.getCanonicalName(), args, fragment, false);
    }

    /**
     * Unlike openAddAnswer, a failed sport-name lookup still opens the screen; only AB_BUNDLE is
     * left out of the arguments. The user is passed by id rather than as a parcelable, with the
     * sport id beside it.
     */
    public static void openUserSportTricks(Activity activity, User user, long sportId, Fragment fragment) {
        Bundle args = new Bundle();
        args.putLong("USER", user.id);
        args.putLong("SPORT", sportId);
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        args.putInt("AB_MENU", ActionBarOption.TRICK_AND_COUNTER.ordinal());
        Bundle abBundle = new Bundle();
        try {
            abBundle.putString("ACTIVITY_TITLE", TrickRepository.getSportName(sportId, activity) + "::" + (user.id == AppPrefs.getUid(activity) ? activity.getString(R.string.myTricks) : user.getDisplayName()));
            abBundle.putString("OPTION_NAME", "NO_OPTION");
            args.putBundle("AB_BUNDLE", abBundle);
        } catch (RidersException e) {
            // The exception is only printed, so execution continues to startScreen below.
            e.printStackTrace();
        }
        startScreen(activity, ProfileTricksFragment2.class.getCanonicalName(), args, fragment, true);
    }

    /**
     * Passes only the two ids. HIDE_TITLE hides the title, HIDE_BACK false keeps the back control,
     * and align is false.
     */
    public static void openProfileTrickDetails(Activity activity, long userId, long trickId, Fragment fragment) {
        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Progress : Tricks : Details", Long.toString(userId));
        Bundle args = new Bundle();
        args.putLong("USER", userId);
        args.putLong("TRICK_ID", trickId);
        args.putBoolean("HIDE_BACK", false);
        args.putBoolean("HIDE_TITLE", true);
        args.putString("ACTIVITY_TITLE", "");
        startScreen(activity, ProfileTrickDetailsFragment.class.getCanonicalName(), args, fragment, false);
    }

    /**
     * The title is a single space rather than an empty string. The coach is stored through
     * CoachDetailFragment.putCoach, so that fragment decides its own key names.
     */
    public static void openCoachDetail(Activity activity, CoachItem coach, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", " ");
        args.putInt("BACK_IMAGE_RESOURCE", R.drawable.blue_back_icon);
        args.putInt("BG_COLOR", R.color.white);
        args.putInt("TITLE_COLOR", R.color.findRidersGrey);
        CoachDetailFragment.putCoach(coach, args);
        startScreen(activity, CoachDetailFragment.class.getCanonicalName(), args, fragment, true);
    }


    /**
     * fragment may be null. isFromHub decides whether id is described as a hub or as a category in
     * analytics, and also picks the menu: SEARCH for hubs, SEARCH_ADD otherwise.
     */
    public static void openTrickCategory(Activity activity, String location, long id, Fragment fragment, boolean isFromHub) {
        if(isFromHub) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open hub", Analytics.describeTrick(id));
        }else{
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open category", Analytics.describeCategory(id));
        }
        Bundle args = new Bundle();
        // The caller's arguments are copied first, so the keys set below override any inherited
        // values with the same names. A push or deep link has no caller fragment.
        if (fragment != null) args.putAll(fragment.getArguments());
        args.putString("categoryName", location);
        args.putLong("categoryID", id);
        args.putString("ACTIVITY_TITLE", location);
        args.putBoolean("IS_HUB", isFromHub);
        // An empty nested bundle replaces any AB_BUNDLE copied from the caller, so no action-bar
        // values carry over from the previous screen.
        args.putBundle("AB_BUNDLE", new Bundle());
        args.putInt("AB_MENU", isFromHub ? ActionBarOption.SEARCH.ordinal() : ActionBarOption.SEARCH_ADD.ordinal());
        applyScreenAnimations(args);
        startScreen(activity, TrickListFragment.class.getCanonicalName(), args, fragment, true);
    }

    /**
     * attachScreen calls this for every screen, so an ALIGN value a caller sets earlier is
     * overwritten by the align parameter.
     */
    public static void setAlignArgument(boolean align, Bundle args) {
        args.putBoolean("ALIGN", align);
    }

    /**
     * Variant that returns no result: request code -1 tells attachScreen not to set a target
     * fragment.
     */
    private static Fragment startScreen(Activity activity, String className, Bundle args, Fragment callerFragment, boolean align) {
        return startScreenForResult(activity, className, args, callerFragment, align, -1);
    }

    /**
     * Opens PlainFragment with nothing but an empty title.
     */
    public static void openPlainScreen(Activity activity, Fragment callerFragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        startScreen(activity, PlainFragment.class.getCanonicalName(), args, callerFragment, true);
    }

    /**
     * Variant that returns a result, with no separate target, so the caller fragment receives that
     * result.
     */
    private static Fragment startScreenForResult(Activity activity, String className, Bundle args, Fragment callerFragment, boolean align, int requestCode) {
        return attachScreen(activity, className, args, callerFragment, align, requestCode, null);
    }

    /**
     * Single exit point for all fragment screens. ALIGN is written into args before
     * Fragment.instantiate, so the new fragment sees it among its arguments. A request code of -1
     * leaves the target unset; any other value links the new fragment to targetFragment, or to
     * callerFragment when targetFragment is null. The fragment is swapped in only when the
     * activity implements ExplorerView; otherwise it is created and returned without being shown.
     */
    private static Fragment attachScreen(Activity activity, String className, Bundle args, Fragment callerFragment, boolean align, int requestCode, Fragment targetFragment) {
        setAlignArgument(align, args);
        Fragment fragment = Fragment.instantiate(activity, className, args);
        if (requestCode != -1) {
            fragment.setTargetFragment(targetFragment == null ? callerFragment : targetFragment, requestCode);
        }
        if (activity instanceof ExplorerView) {
            ((ExplorerView) activity).swapFragments(fragment, callerFragment);
        }
        return fragment;
    }

    /**
     * Stores four animator resources under fixed keys, one for each in and out direction of the
     * transition. Only some openers call this, and the others use whatever default the host
     * applies.
     */
    private static void applyScreenAnimations(Bundle args) {
        args.putInt("ANIM_IN", R.animator.left_right);
        args.putInt("ANIM_IN_OUT", R.animator.out_left);
        args.putInt("ANIM_OUT", R.animator.out_right);
        args.putInt("ANIM_OUT_IN", R.animator.right_left);

    }

    /**
     * With CATEGORY_REQUEST the screen acts as a picker: its title is "select category" and no
     * AB_MENU is set. Any other code titles it with location and adds the SEARCH_ADD menu. The
     * request code ordinal is always passed, so even NONE (0) sets a target fragment.
     */
    public static void openCategoryList(Activity activity, String location, long id, Fragment fragment, RequestCode requestCode, SportListFragment.ListStyle style, long categoryId, String categoryName) {
        Bundle args = new Bundle();
        args.putString("sportName", location);
        args.putLong("sportID", id);
        args.putLong("categoryID", categoryId);
        args.putString("categoryName", categoryName);
        args.putInt("LIST_STYLE", style.ordinal());
        args.putBundle("AB_BUNDLE", new Bundle());
        if (requestCode != RequestCode.CATEGORY_REQUEST) {
            args.putString("ACTIVITY_TITLE", location);
            args.putInt("AB_MENU", ActionBarOption.SEARCH_ADD.ordinal());
        } else {
            args.putString("ACTIVITY_TITLE", activity.getString(R.string.selectCategory));
        }
        applyScreenAnimations(args);
        startScreenForResult(activity, CategoryListFragment.class.getCanonicalName(), args, fragment, true, requestCode.ordinal());

    }

    /**
     * Delegates with categoryId 0, a null category name and the WHITE_BROWSE_TRICKS list style.
     * The title is the given sport title unless requestCode is CATEGORY_REQUEST.
     */
    public static void openDisciplineList(Activity activity, String title, long sportId, Fragment fragment, RequestCode requestCode) {
        openCategoryList(activity, title, sportId, fragment, requestCode, SportListFragment.ListStyle.WHITE_BROWSE_TRICKS, 0L, null);
    }

    /**
     * Nested title example: questionsCount 2 gives the plural question string for 2, then "::",
     * then the trick name, and OPTION_NAME is the localized post label. As in openAddAnswer, a
     * RidersException from getTrickName shows trick-not-found and opens nothing.
     */
    public static void openTrickQuestions(Activity activity, Fragment fragment, long trickId, int questionsCount) {
        if(fragment instanceof TrackerProvider) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Questions : Screen", ((TrackerProvider)fragment).getTracker().label);
        }
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open questions", Analytics.describeTrick(trickId));
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(trickId);
        args.putLong("trickID", trickId);
        args.putInt("AB_MENU", ActionBarOption.TRICK_AND_COUNTER.ordinal());
        Bundle abBundle = new Bundle();

        try {
            abBundle.putString("ACTIVITY_TITLE", activity.getResources().getQuantityString(R.plurals.questionPlurals, questionsCount, questionsCount) + "::" + TrickRepository.getTrickName(trickId, activity));
            abBundle.putString("OPTION_NAME", activity.getString(R.string.post));
            args.putBundle("AB_BUNDLE", abBundle);
            startScreen(activity, TrickCommentsFragment.class.getCanonicalName(), args, fragment, true);
        } catch (RidersException e) {
            AppUtils.showTrickNotFound(activity);
            e.printStackTrace();
        }
    }

    /**
     * Opens the same TrickCommentFragment as openAddAnswer, but without POST_QUESTION or
     * QUESTION_TEXT, so the fragment receives only the trick id. The nested title starts with the
     * "my question" label.
     */
    public static void openAddQuestion(Activity activity, Fragment fragment, long trickId) {
        if(fragment instanceof TrackerProvider) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add question : Screen", ((TrackerProvider)fragment).getTracker().label);
        }
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add question", Analytics.describeTrick(trickId));
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(trickId);
        args.putLong("trickID", trickId);
        args.putInt("AB_MENU", ActionBarOption.TRICK_AND_COUNTER.ordinal());
        Bundle abBundle = new Bundle();
        try {
            abBundle.putString("ACTIVITY_TITLE", activity.getString(R.string.myQuestion) + "::" + TrickRepository.getTrickName(trickId, activity));
            args.putBundle("AB_BUNDLE", abBundle);
            args.putInt("BACK_IMAGE_RESOURCE", R.drawable.question_cross);
            startScreen(activity, TrickCommentFragment.class.getCanonicalName(), args, fragment, true);
        } catch (RidersException e) {
            AppUtils.showTrickNotFound(activity);
            e.printStackTrace();
        }

    }

    /**
     * Opens TrickRepliesFragment with the trick id in both the arguments and the nested bundle,
     * together with the ADD menu and the slide animations.
     */
    public static void openAddTrick(Activity activity, String title, long id, Fragment fragment) {
        Bundle args = new Bundle();
        args.putLong("trickID", id);
        args.putString("ACTIVITY_TITLE", title);
        Bundle abBundle = new Bundle();
        abBundle.putLong("trickID", id);
        args.putBundle("AB_BUNDLE", abBundle);
        args.putInt("AB_MENU", ActionBarOption.ADD.ordinal());
        applyScreenAnimations(args);
        startScreen(activity, TrickRepliesFragment.class.getCanonicalName(), args, fragment, true);

    }

    /**
     * The ordinal of requestCode sets the target, so the edited text comes back to fragment; with
     * NONE that code is 0, not -1.
     */
    public static void openTextScreen(Activity activity, Fragment fragment, String text, RequestCode requestCode) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        args.putString("TEXT", text);
        startScreenForResult(activity, TextInputFragment.class.getCanonicalName(), args, fragment, true, requestCode.ordinal());
    }

    /**
     * Package-private. urlSegment becomes the feed path. The hashtag serves as the title and is
     * also stored under HASHTAG_SAVE, and a loading-item layout is supplied as the progress view.
     */
    static void openHashtagFeed(Activity activity, String hashtag, String urlSegment, Fragment fragment) {
        Analytics.trackEvent(AnalyticsCategory.FEED, "Show hashtag", hashtag);
        Bundle args = new Bundle();
        args.putString("advanced_newsfeed", urlSegment);
        args.putInt("PROGRESS_RESOURCE_ID", R.layout.load_item);
        args.putString("HASHTAG_SAVE", hashtag);
        args.putString("ACTIVITY_TITLE", hashtag);
        startScreen(activity, FeedFragment.class.getCanonicalName(), args, fragment, false);
    }

    /**
     * Uses the fixed feed path for nearby content. The trending and editors-pick openers below
     * differ only in path and title, and all three attach FeedFragment with align false.
     */
    public static void openNearby(Activity activity, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.nearby));
        args.putString("advanced_newsfeed", "user_content/nearby");
        startScreen(activity, FeedFragment.class.getCanonicalName(), args, fragment, false);
    }

    public static void openTrendingFeed(Activity activity, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.trending));
        args.putString("advanced_newsfeed", "user_content/trending");
        startScreen(activity, FeedFragment.class.getCanonicalName(), args, fragment, false);
    }

    public static void openEditorsPicks(Activity activity, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.editorsPick));
        args.putString("advanced_newsfeed", "explore");
        startScreen(activity, FeedFragment.class.getCanonicalName(), args, fragment, false);
    }

    /**
     * Shows the comments together with the item's owner as the user.
     */
    public static void openCommentsFor(Activity activity, Fragment fragment, Explorable item) {
        openExplorableComments(activity, item, item.getOwner(), fragment);
    }

    /**
     * Passes the whole explorable under the key "CommentsFragment", alongside the id, the photo
     * flag and the user, so the comments screen has the media at hand. IS_PHOTO follows
     * isStaffPick().
     */
    public static void openExplorableComments(Activity activity, Explorable item, User user, Fragment fragment) {
        Analytics.trackEvent(AnalyticsCategory.FEED, "Open comments", Long.toString(item.getMediaId()));
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.comments));
        // The explorable's media id is what is sent as the comment ID. The same value is used
        // as the id in openContentFeed and openUserListFor.
        args.putLong("ID", item.getMediaId());
        args.putBoolean("IS_PHOTO", item.isStaffPick());
        args.putString("TIMESTAMP", item.getPosterUrl());
        args.putParcelable("USER", user);
        args.putBoolean("HIDE_TITLE", true);
        args.putParcelable("CommentsFragment", item);
        startScreen(activity, CommentsFragment.class.getCanonicalName(), args, fragment, true);
    }

    /**
     * Id-only form used by the push routing: no user or explorable is passed, only the id and
     * whether it is a photo.
     */
    public static void openComments(Activity activity, long id, boolean isPhoto, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.comments));
        args.putLong("ID", id);
        args.putBoolean("IS_PHOTO", isPhoto);
        args.putBoolean("HIDE_TITLE", true);
        startScreen(activity, CommentsFragment.class.getCanonicalName(), args, fragment, true);
    }

    /**
     * Also serves as the fallback screen for push targets that cannot be resolved.
     */
    public static void openNotifications(Activity activity, Fragment fragment) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.notifications));
        startScreen(activity, UserActivityFragment.class.getCanonicalName(), args, fragment, true);
    }

    /**
     * trickBundle is nested as-is under TRICK_BUNDLE instead of being merged into the arguments.
     */
    public static void openNewTrickEditor(Activity activity, Fragment fragment, Bundle trickBundle) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Trick : Add", AppPrefs.getUidString(activity));
        Bundle bundle = new Bundle();
        bundle.putString("ACTIVITY_TITLE", activity.getString(R.string.newTrick));
        bundle.putBundle("TRICK_BUNDLE", trickBundle);
        bundle.putInt("BACK_IMAGE_RESOURCE", R.drawable.question_cross);
        startScreen(activity, NewTrickFragment.class.getCanonicalName(), bundle, fragment, true);
    }

    /**
     * getTrick may throw RidersException; trick-not-found is then shown and nothing opens. On
     * success the menu is SHARE and the share text is stored under "SHARE", the constant's name. A
     * null origin skips the second analytics event.
     */
    public static void openTrickPage(Activity activity, String title, long id, Fragment fragment, String origin) {
        Bundle args = new Bundle();
        args.putLong("trickID", id);
        args.putString("ACTIVITY_TITLE", title);
        Bundle abBundle = new Bundle();
        abBundle.putLong("trickID", id);
        Trick trick;
        ActionBarOption barOption;
        // barOption is assigned only inside the try, and the catch returns, so it is always set by
        // the time the code after the try reads it.
        try {
            trick = TrickRepository.getTrick(id);
            barOption = ActionBarOption.SHARE;
            abBundle.putString(barOption.name(), TextFormatter.buildTrickShareText(trick, activity));
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Select trick", Analytics.formatTrick(trick));
            if(origin != null) {
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Select trick : Type", origin);
            }
        } catch (RidersException e) {
            AppUtils.showTrickNotFound(activity);
            return;
        }
        args.putBundle("AB_BUNDLE", abBundle);
        args.putInt("AB_MENU", barOption.ordinal());
        applyScreenAnimations(args);
        startScreen(activity, TrickFragment.class.getCanonicalName(), args, fragment, true);
    }

    /**
     * Takes a raw int request code rather than a RequestCode, and passes callerFragment explicitly
     * as the target. A value of -1 would leave the target unset, so no result would return.
     */
    public static void openAddTip(Activity activity, Fragment callerFragment, TrickTranslation trickTranslation, int requestCode) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add tip", AppPrefs.getUidString(activity));
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", trickTranslation.getName());
        args.putLong("TRICK_ID", trickTranslation.getTrickId());
        args.putInt("BACK_IMAGE_RESOURCE", R.drawable.question_cross);
        attachScreen(activity, TipAddFragment.class.getCanonicalName(), args, callerFragment, true, requestCode, callerFragment);
    }

    /**
     * Opens the same screen as openAddTip, but with the tip parcelable under TIP and no request
     * code, so no result is returned.
     */
    public static void openTipEditor(Activity activity, Fragment callerFragment, TrickTranslation trickTranslation, Tip mTip) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", trickTranslation.getName());
        args.putLong("TRICK_ID", trickTranslation.getTrickId());
        args.putParcelable("TIP", mTip);
        startScreen(activity, TipAddFragment.class.getCanonicalName(), args, callerFragment, true);
    }

    /**
     * DIFFICULTY carries level, and the chosen video source comes back to the caller under
     * requestCode.
     */
    public static void openTipVideoUpload(Activity activity, Fragment callerFragment, int level, long trickId, int requestCode) {
        Bundle args = new Bundle();
        args.putInt("DIFFICULTY", level);
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.uploadVideo));
        args.putLong("TRICK_ID", trickId);
        startScreenForResult(activity, VideoSourceFragment.class.getCanonicalName(), args, callerFragment, true, requestCode);
    }
    /**
     * target receives the result when it is non-null; when it is null, attachScreen falls back to
     * callerFragment.
     */
    public static void openUploadVideo(Activity activity, Fragment callerFragment, long trickId, int requestCode, Fragment target){
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.uploadVideo));
        args.putLong("TRICK_ID", trickId);
        attachScreen(activity, TipUploadComputerFragment.class.getCanonicalName(), args, callerFragment, true, requestCode, target);

    }

    /**
     * Uses an empty, hidden title and applies the slide animations.
     */
    public static void openTipDetail(Activity activity, Tip tip, Fragment callerFragment) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Select tip", Long.toString(tip.id));
        Bundle args = new Bundle();
        args.putParcelable("TIP", tip);
        args.putString("ACTIVITY_TITLE", "");
        args.putBoolean("HIDE_TITLE", true);
        applyScreenAnimations(args);
        startScreen(activity, TipFragment.class.getCanonicalName(), args, callerFragment, true);
    }

    /**
     * canAddTip drives three values: IS_TRICK, the option name (the localized "add" label or
     * NO_OPTION) and ALIGN_LEFT. Title example: tipsCount 1 gives the singular tips form, then
     * "::", then trickTitle.
     */
    public static void openTipsList(Activity activity, Fragment callerFragment, long trickId, int tipsCount, boolean canAddTip, String trickTitle) {
        if(callerFragment instanceof TrackerProvider) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Tips : Screen", ((TrackerProvider)callerFragment).getTracker().label);
        }
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open tips", Analytics.describeTrick(trickId));
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        args.putLong("trickID", trickId);
        args.putBoolean("IS_TRICK", canAddTip);
        args.putInt("AB_MENU", ActionBarOption.TRICK_AND_COUNTER.ordinal());
        Bundle abBundle = new Bundle();
        abBundle.putString("ACTIVITY_TITLE", activity.getResources().getQuantityString(R.plurals.tipsPlurals, tipsCount, tipsCount) + "::" + trickTitle);
        abBundle.putString("OPTION_NAME", canAddTip ? activity.getString(R.string.add) : "NO_OPTION");
        abBundle.putBoolean("ALIGN_LEFT", canAddTip);
        args.putBundle("AB_BUNDLE", abBundle);
        startScreen(activity, TipListFragment.class.getCanonicalName(), args, callerFragment, true);
    }

    public static void openUserDetail(Activity activity, User item, Fragment fragment) {
        Bundle args = new Bundle();
        args.putBoolean("HIDE_TITLE", true);
        args.putString("ACTIVITY_TITLE", "");
        // USER is set only for someone other than the current user. A null item or the current
        // user's id leaves it out, so the bio screen receives no USER for the user's own profile.
        if (!(item == null || item.id == AppPrefs.getUid(activity))) {
            args.putParcelable("USER", item);
        }
        args.putBoolean("HIDE_BACK", false);
        startScreen(activity, ProfileBioFragment.class.getCanonicalName(), args, fragment, false);
    }


    /**
     * Opens the bio editor for the given ExtendedUser, titled with the edit-bio string.
     */
    public static void openBioEditor(Activity activity, ExtendedUser user, Fragment fragment){
        Bundle args = new Bundle();
        args.putParcelable("USER", user);
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.edit_bio_title));
        startScreen(activity, ProfileBioEditFragment.class.getCanonicalName(), args, fragment, true);
    }


    public static void openProfile(Activity activity, User item, Fragment fragment) {
        Bundle args = new Bundle();
        // Applies the same rule for the user's own profile as openUserDetail, but another user is
        // wrapped in a new ExtendedUser and stored under GET_PROFILE.
        boolean isMe = (item == null || item.id == AppPrefs.getUid(activity));
        if (!isMe) {
            ExtendedUser extendedUser = new ExtendedUser(item);
            args.putParcelable("GET_PROFILE", extendedUser);
        }
        args.putBoolean("HIDE_BACK", false);
        args.putBoolean("HIDE_TITLE", true);
        args.putString("ACTIVITY_TITLE", "");
        startScreen(activity, ProfileFragment.class.getCanonicalName(), args, fragment, false);
    }

    /**
     * For the current user's id, item stays null, which openProfile also treats as the user's own
     * profile. Any other id becomes a User built from that id alone.
     */
    public static void openProfileById(Activity activity, long profile, Fragment fragment) {
        User item = null;
        if (profile != AppPrefs.getUid(activity)) {
            item = new User(profile);
        }
        openProfile(activity, item, fragment);
    }

    /**
     * The ScreenName is passed as its ordinal int under SCREEN_NAME.
     */
    public static void openVideo(String url, ScreenName tracker, Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(VideoActivity.VIDEO_LINK_EXTRA, url)
                .putExtra("SCREEN_NAME", tracker.ordinal());
        context.startActivity(intent);
    }


    /**
     * Started from the fragment, so the result arrives in that fragment's onActivityResult with
     * requestCode. The limits come from the BioField: MAX_LEN from maxLength, CAN_BE_EMPTY from
     * multiline, SCREEN_NAME from fieldKey and INPUT_TYPE from inputType. ITEM holds the
     * constant's name.
     */
    public static void startTextEditor(Fragment fragment, String text, String title, String hint, BioField type, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TextEditorActivity.class)
                .putExtra("TEXT", text)
                .putExtra("TITLE", title)
                .putExtra("HINT", hint)
                .putExtra("MAX_LEN", type.maxLength)
                .putExtra("CAN_BE_EMPTY", type.multiline)
                .putExtra("ITEM", type.name())
                .putExtra("SCREEN_NAME", type.fieldKey)
                .putExtra("INPUT_TYPE", type.inputType), requestCode);
    }

    /**
     * The coach is stored via FindRidersContactEmailActivity.putCoach and the activity starts with
     * plain startActivity, so no result is returned.
     */
    public static void openCoachContactEmail(Activity activity, Coach coach) {
        Intent intent = new Intent(activity, FindRidersContactEmailActivity.class);
        FindRidersContactEmailActivity.putCoach(coach, intent);
        activity.startActivity(intent);
    }

    /**
     * language and level travel as LANGUAGE and DIFFICULTY, and the result comes back to fragment
     * under requestCode.
     */
    public static void openTipLanguageList(Fragment fragment, int requestCode, int language, int level) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TrickTipLanguageListActivity.class).putExtra("LANGUAGE", language).putExtra("DIFFICULTY", level), requestCode);
    }

    /**
     * Includes STEP; the WithText variant below omits it.
     */
    public static void startTrickTipEditor(Fragment fragment, int requestCode, String step, String text, int level) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TrickTipEditorActivity.class).putExtra("TEXT", text).putExtra("STEP", step).putExtra("DIFFICULTY", level), requestCode);
    }

    /**
     * Same as startTrickTipEditor but without a STEP extra.
     */
    public static void startTrickTipEditorWithText(Fragment fragment, int requestCode, String text, int level) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), TrickTipEditorActivity.class).putExtra("TEXT", text).putExtra("DIFFICULTY", level), requestCode);
    }

    /**
     * Opens the fragment form of the sport picker, with no previous arguments.
     */
    public static void openSportList(Activity activity, String sportListAction, Fragment fragment, RequestCode requestCode, SportListFragment.ListStyle listStyle, long sportID) {
        openSportPicker(activity, sportListAction, fragment, requestCode, listStyle, sportID, null, false);
    }

    /**
     * previousArgs are copied first, so the keys set here override them. With DISCIPLINE_REQUEST
     * the title becomes "select sport" and no menu is set; otherwise the title is sportListAction
     * with the SEARCH menu. With showListActivity the bundle goes to WSCSportListActivity as
     * intent extras and is started from fragment, and nothing starts when fragment is null.
     * Without it, the animations are added and SportListFragment is attached.
     */
    public static void openSportPicker(Activity activity, String sportListAction, Fragment fragment, RequestCode requestCode, SportListFragment.ListStyle listStyle, long sportID, Bundle previousArgs, boolean showListActivity) {
        Bundle args = new Bundle();
        if (previousArgs != null) {
            args.putAll(previousArgs);
        }
        args.putString("sportName", sportListAction);
        args.putInt("LIST_STYLE", listStyle.ordinal());
        args.putLong("sportID", sportID);
        // This title is replaced in both branches below; the first branch writes the same value
        // again.
        args.putString("ACTIVITY_TITLE", sportListAction);
        args.putBundle("AB_BUNDLE", new Bundle());
        if (requestCode != RequestCode.DISCIPLINE_REQUEST) {
            args.putString("ACTIVITY_TITLE", sportListAction);
            args.putInt("AB_MENU", ActionBarOption.SEARCH.ordinal());
        } else {
            args.putString("ACTIVITY_TITLE", activity.getString(R.string.selectSport));
        }
        if (showListActivity) {
            Intent intent = new Intent(activity, WSCSportListActivity.class);
            intent.putExtras(args);
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode.ordinal());
            }
        } else {
            applyScreenAnimations(args);
            startScreenForResult(activity, SportListFragment.class.getCanonicalName(), args, fragment, true, requestCode.ordinal());
        }
    }

    /**
     * Shortcut that passes an extra of 0, which means EXTRA_ID is left out.
     */
    public static void openUserList(Activity activity, UserListFragment.ListMode mode, long listAction, long trickId, Fragment callerFragment, Explorable item) {
        openUserListWithExtra(activity, mode, listAction, trickId, callerFragment, item, 0L);
    }

    /**
     * trickId is stored under "id" and listAction under USER_LIST_ACTION. A non-null item adds
     * GET_USERS, set to "photos" for staff picks and "videos" otherwise. The title comes from
     * mode.titleRes, and the mode is passed as its ordinal.
     */
    public static void openUserListWithExtra(Activity activity, UserListFragment.ListMode mode, long listAction, long trickId, Fragment callerFragment, Explorable item, long extra) {
        Bundle args = new Bundle();
        args.putString("ACTIVITY_TITLE", activity.getString(mode.titleRes));
        args.putInt("MODE", mode.ordinal());
        args.putLong("id", trickId);
        if (item != null) {
            args.putString("GET_USERS", item.isStaffPick() ? "photos" : "videos");
        }
        if (extra != 0) {
            args.putLong("EXTRA_ID", extra);
        }
        args.putLong("USER_LIST_ACTION", listAction);
        startScreen(activity, UserListFragment.class.getCanonicalName(), args, callerFragment, true);
    }

    public static void openUserListFor(Activity activity, UserListFragment.ListMode mode, Explorable item, Fragment callerFragment) {
        // The owner id is passed as the list action and the media id as the id. Both are 0 when
        // item is null.
        openUserListWithExtra(activity, mode, item == null ? 0L : item.getOwner().id, item != null ? item.getMediaId() : 0L, callerFragment, item, 0L);
    }

    /**
     * Routes by exact string comparison, and a null target returns at once. Most branches also
     * require id to differ from -1, and cases that cannot be resolved fall back to
     * openNotifications.
     */
    public static void handlePushTarget(Activity activity, String target, long id, Fragment currentFragment, Bundle args) {
        CategoryTranslation categoryTranslation;
        SportTranslation sportTranslation;
        if (target == null) {
            return;
        }
        // "user profile" with id -1 fails this test, matches nothing later and ends in the final
        // fallback.
        if ("user profile".equals(target) && id != -1) {
            Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to profile", Long.toString(id));
            if (activity instanceof ExploreActivity) {
                Fragment fragment = ((ExploreActivity) activity).getCurrentFragment();
                if (fragment instanceof ProfileFragment) {
                    ProfileFragment profileFragment = (ProfileFragment) fragment;
                    long userId = profileFragment.getUserId();
                    // The requested profile is already on screen
                    if ((userId == -1 && id == AppPrefs.getUid(activity)) || userId == id) {
                        return;
                    }
                }
            }
            openProfile(activity, new User(id), currentFragment);
        } else if (!"photo detail".equals(target) && (!"photo view".equals(target) || id == -1)) {
            if ("photo comments".equals(target) && id != -1) {
                Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to comments", Long.toString(id));
                openComments(activity, id, true, currentFragment);
            } else if (!"video detail".equals(target) && (!"video view".equals(target) || id == -1)) {
                if ("video comments".equals(target) && id != -1) {
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to comments", Long.toString(id));
                    openComments(activity, id, false, currentFragment);
                } else if ("tricks discipline".equals(target) && id != -1) {
                    // Each lookup checks the local DAO first and then the translation; a null row
                    // or a RidersException sends the user to notifications.
                    Sport sport = AppComponent.getComponent().getDaoSession().getSportDao().load(id);
                    if (sport == null) {
                        openNotifications(activity, currentFragment);
                        return;
                    }
                    try {
                        sportTranslation = TrickRepository.getSportTranslation(sport.getId(), activity);
                    } catch (RidersException e) {
                        openNotifications(activity, currentFragment);
                        return;
                    }
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to discipline", sport.getName());
                    // With RequestCode.NONE the category list is titled with the sport description
                    // and gets the SEARCH_ADD menu.
                    openDisciplineList(activity, sportTranslation.getDescription(), id, currentFragment, RequestCode.NONE);
                } else if ("tricks category".equals(target) && id != -1) {
                    Category category = AppComponent.getComponent().getDaoSession().getCategoryDao().load(id);
                    if (category == null) {
                        openNotifications(activity, currentFragment);
                        return;
                    }
                    try {
                        categoryTranslation = TrickRepository.getCategoryTranslation(category.getId(), activity);
                    } catch (RidersException e2) {
                        openNotifications(activity, currentFragment);
                        return;
                    }
                    // No push event is logged here; openTrickCategory records its own "Open
                    // category" event.
                    openTrickCategory(activity, categoryTranslation.getName(), id, currentFragment, false);
                } else if ("trick".equals(target) && id != -1) {
                    Trick trick = AppComponent.getComponent().getDaoSession().getTrickDao().load(id);
                    if (trick == null) {
                        openNotifications(activity, currentFragment);
                        return;
                    }
                    TrickTranslation trickTranslation;
                    try {
                        trickTranslation = TrickRepository.getTranslation(trick.getId(), activity);
                    } catch (RidersException e3) {
                        openNotifications(activity, currentFragment);
                        return;
                    }
                    // Two events are logged here, and openTrickPage adds its own "Select trick"
                    // event; the null origin skips its type event.
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to trick", Analytics.formatTrick(trick));
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open trick", Analytics.formatTrick(trick));
                    openTrickPage(activity, trickTranslation.getName(), id, currentFragment, null);
                } else if ("dictionary discipline".equals(target) && id != -1) {
                    // No screen handles this target, so it goes to notifications without an event.
                    openNotifications(activity, currentFragment);
                } else if ("editors picks".equals(target)) {
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to editors picks", "");
                    openEditorsPicks(activity, currentFragment);
                } else if ("trending".equals(target)) {
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to trending", "");
                    openTrendingFeed(activity, currentFragment);
                } else if ("nearby".equals(target)) {
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to nearby", "");
                    openNearby(activity, currentFragment);
                } else if ("newsfeed".equals(target) || "discover".equals(target) || "user list".equals(target) || "facebook friends".equals(target) || "vk friends".equals(target)) {
                    // These targets open no screen
                } else if ("trick_question".equals(target) || "trick question".equals(target)) {
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to answers", "");
                    // Only callers that pass args can supply the question. openDeepLink passes
                    // null, so this target from a deep link always ends in notifications.
                    Question question = args != null ? (Question) args.getParcelable("QUESTION") : null;
                    if (question == null) {
                        openNotifications(activity, currentFragment);
                        Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to activities list to handle: " + target, Long.toString(id));
                    } else {
                        openQuestionDetail(activity, currentFragment, question);
                    }
                } else if ("trick_questions".equals(target) || "trick questions".equals(target)) {
                    // A count of 0 is passed, so the nested title uses the plural form for zero.
                    openTrickQuestions(activity, currentFragment, id, 0);
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to questions", "");
                } else if ("activity list".equals(target)) {
                    openNotifications(activity, currentFragment);
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to activity list", "");
                } else {
                    // Unrecognized targets end here and are logged with both the target and the
                    // id.
                    openNotifications(activity, currentFragment);
                    Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to activities list to handle: " + target, Long.toString(id));
                }
            } else {
                // Reached for "video detail", or for "video view" with an id other than -1; opens
                // the comments as a video.
                Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to media", Long.toString(id));
                openComments(activity, id, false, currentFragment);
            }
        } else {
            // Reached for "photo detail", or for "photo view" with an id other than -1; opens the
            // comments as a photo.
            Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go to media", Long.toString(id));
            openComments(activity, id, true, currentFragment);
        }
    }

    /**
     * Example: a URI with screen=trick and object_id=12 opens the page of trick 12. A missing or
     * unparsable object_id falls back to -1, which most targets reject. A missing screen parameter
     * gives null, so nothing opens. No extra args are passed.
     */
    public static void openDeepLink(Uri uri, Activity activity, Fragment currentFragment) {
        String screenName = uri.getQueryParameter("screen");
        long objectId = AppUtils.parseLongOrDefault(uri.getQueryParameter("object_id"), -1L);
        handlePushTarget(activity, screenName, objectId, currentFragment, null);
    }

    /**
     * The title goes only into the nested bundle, while the top-level title is empty. userAction
     * is stored under "id", and the list mode is fixed to TRICK.
     */
    public static void openTrickRiders(Activity activity, long userAction, Fragment fragment, long trickId, String title) {
        Bundle args = new Bundle();
        Bundle abBundle = new Bundle();
        abBundle.putString("ACTIVITY_TITLE", title);
        args.putInt("MODE", UserListFragment.ListMode.TRICK.ordinal());
        args.putBundle("AB_BUNDLE", abBundle);
        args.putInt("AB_MENU", ActionBarOption.TRICK_RIDERS.ordinal());
        args.putLong("trickID", trickId);
        args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
        args.putLong("id", userAction);
        startScreen(activity, TrickRidersFragment.class.getCanonicalName(), args, fragment, true);
    }
}
