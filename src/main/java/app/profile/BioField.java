/*
 * Defines each editable profile bio field as an enum constant carrying title, hint and icon
 * resources, a link icon, input flags, a link flag, a base URL, an analytics label, a key taken
 * from a ScreenName name, a maximum length and a multiline flag. edit runs when a field is tapped:
 * it logs analytics and, by constant, calls the fragment's location handler, shows a date picker
 * or option dialog, opens the sport picker or starts the text editor. Dialog results return
 * through fragment.restoreState in a Bundle whose ITEM is the constant's name and TEXT the new
 * value. openLink logs analytics and opens the field's link.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.ExtendedUser;

import app.trick.SportListFragment;

import dialogs.DatePickerFragment;
import dialogs.ListDialogFragment;

import java.util.ArrayList;
import java.util.Collection;

public enum BioField {
    /**
     * BIRTH and GENDER reuse the NAME ScreenName key. DISCIPLINES, BIRTH and GENDER have maxLength
     * 0 because edit handles them with pickers or dialogs rather than the text editor.
     */
    NAME(R.string.name, R.string.nameHint, R.drawable.about_icon, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, false, null, "Name", ScreenName.PROFILE_BIO_EDIT_NAME.name(), 100, false),
    DISCIPLINES(R.string.disciplines, R.string.disciplines, R.drawable.disciplines_icon, 0, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, false, null, "Sports", ScreenName.PROFILE_BIO_EDIT_SPORTS.name(), 0, false),
    ABOUT(R.string.about, R.string.aboutHint, R.drawable.about_icon, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false, null, "About", ScreenName.PROFILE_BIO_EDIT_ABOUT.name(), 300, true),
    BIRTH(R.string.birthday, R.string.birthday, R.drawable.birthday_icon, 0, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, false, null, "Birthdate", ScreenName.PROFILE_BIO_EDIT_NAME.name(), 0, false),
    GENDER(R.string.gender, R.string.gender, R.drawable.gender_icon, 0, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, false, null, "Gender", ScreenName.PROFILE_BIO_EDIT_NAME.name(), 0, false),
    LOCATION(R.string.location, R.string.locationHint, R.drawable.location_icon, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, false, null, "Location", ScreenName.PROFILE_BIO_EDIT_LOCATION.name(), 300, true),
    GEAR(R.string.gear, R.string.gearHint, R.drawable.gear_icon, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false, null, "Gear", ScreenName.PROFILE_BIO_EDIT_GEAR.name(), 300, true),
    AWARDS(R.string.awards, R.string.awardsHint, R.drawable.awards_icon, 0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_MULTI_LINE, false, null, "Awards", ScreenName.PROFILE_BIO_EDIT_AWARDS.name(), 300, true),
    /**
     * WEBSITE has no baseUrl; openLink parses the target itself as the full URI instead.
     */
    WEBSITE(R.string.website, R.string.websiteHint, R.drawable.website_icon, R.drawable.website, InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT, true, null, "Website", ScreenName.PROFILE_BIO_EDIT_WEBSITE.name(), 2000, true),
    FACEBOOK(R.string.facebook, R.string.facebookHint, R.drawable.facebook_icon, R.drawable.facebook, InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT, true, new Uri.Builder().scheme("https").authority("www.facebook.com").toString(), "Facebook", ScreenName.PROFILE_BIO_EDIT_FACEBOOK.name(), 300, true),
    TWITTER(R.string.twitter, R.string.twitterHint, R.drawable.twitter_icon, R.drawable.twitter, InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT, true, new Uri.Builder().scheme("https").authority("twitter.com").toString(), "Twitter", ScreenName.PROFILE_BIO_EDIT_TWITTER.name(), 300, true),
    VK(R.string.vk, R.string.vkHint, R.drawable.vk_icon, R.drawable.vk, InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT, true, new Uri.Builder().scheme("https").authority("vk.com").toString(), "VK", ScreenName.PROFILE_BIO_EDIT_VK.name(), 300, true),
    INSTAGRAM(R.string.instagram, R.string.instagramHint, R.drawable.instagram_icon, R.drawable.instagram, InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT, true, new Uri.Builder().scheme("https").authority("www.instagram.com").appendPath("_u").toString(), "Instagram", ScreenName.PROFILE_BIO_EDIT_INSTAGRAM.name(), 300, true),
    SNAPCHAT(R.string.snapchat, R.string.snapchatHint, R.drawable.snapchat_icon, R.drawable.snapchat, InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT, true, new Uri.Builder().scheme("https").authority("snapchat.com").appendPath("add").toString(), "Snapchat", ScreenName.PROFILE_BIO_EDIT_SNAPCHAT.name(), 300, true),
    YOUTUBE(R.string.youtube, R.string.youtubeHint, R.drawable.youtube_icon, R.drawable.youtube, InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT, true, new Uri.Builder().scheme("https").authority("www.youtube.com").appendPath("user").toString(), "Youtube", ScreenName.PROFILE_BIO_EDIT_YOUTUBE.name(), 300, true);

    public final int titleResId;
    public final int hintResId;
    public final int iconResId;
    public final int linkIconResId;
    public final boolean hasLink;
    public final int inputType;
    public final String baseUrl;
    public final String label;
    public final String fieldKey;
    public final int maxLength;
    public final boolean multiline;

    /**
     * Targets the calling fragment with request code -1 and passes ITEM=BIRTH and TEXT=the current
     * text. The fragment must be attached, because its activity's fragment manager shows the
     * dialog.
     */
    public static void showBirthdatePicker(Fragment fragment, String text) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setTargetFragment(fragment, -1);
        Bundle args = new Bundle();
        args.putString("ITEM", BIRTH.name());
        args.putString("TEXT", text);
        datePickerFragment.setArguments(args);
        datePickerFragment.show(fragment.getActivity().getSupportFragmentManager(), "datePicker");
    }


    /**
     * Declaration order matters: the GENDER dialog in edit lists the labels in this order and maps
     * the tapped position back through values().
     */
    public enum Gender {
        MALE(R.string.male, "m"),
        FEMALE(R.string.female, "f"),
        NOT_FILLED(R.string.notFilled, "");


        /**
         * labelResId is shown in the GENDER dialog; value is what restoreState receives as TEXT.
         */
        public int labelResId;
        public String value;

        Gender(int labelResId, String value) {
            this.labelResId = labelResId;
            this.value = value;
        }

        /**
         * Checks MALE's value, then FEMALE's, so m gives MALE and f gives FEMALE, while anything
         * else, such as x, gives NOT_FILLED. value must not be null, since value.equals is called
         * first.
         */
        public static Gender fromValue(String value) {
            Gender result = MALE;

            if (!value.equals(result.value)) {
                result = FEMALE;
                if (!result.value.equals(value)) {
                    result = NOT_FILLED;
                }
            }

            return result;
        }
    }

    BioField(int title, int hint, int icon, int linkIcon, int inputType, boolean hasLink, String baseUrl, String label, String fieldKey, int maxLength, boolean multiline) {
        titleResId = title;
        hintResId = hint;
        iconResId = icon;
        linkIconResId = linkIcon;
        this.inputType = inputType;
        this.hasLink = hasLink;
        this.baseUrl = baseUrl;
        this.label = label;
        this.fieldKey = fieldKey;
        this.maxLength = maxLength;
        this.multiline = multiline;
    }

    public Uri.Builder buildFacebookIntentUri(Activity context, String target) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo fbInfo = pm.getPackageInfo("com.facebook.katana", 0);
            if (fbInfo.versionCode < 3002850)
                return new Uri.Builder().scheme("fb").authority("page").appendPath(target);
            else {
                return new Uri.Builder().scheme("fb").authority("facewebmodal").appendPath("f").appendQueryParameter("href", new Uri.Builder().scheme("https").authority("www.facebook.com").appendPath(target).build().toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Analytics runs first, and only for a non-empty prefix. PROFILE logs the action prefix+label
     * with the user id, SEARCH logs a fixed action with the label, and other categories log
     * nothing. Fields without a link then return.
     */
    public void openLink(Activity context, String target, long userId, String prefix, AnalyticsCategory category) {
        if (!"".equals(prefix)) {
            if (category.equals(AnalyticsCategory.PROFILE)){
                Analytics.trackEvent(category, prefix+ label, Long.toString(userId));
            } else if (category.equals(AnalyticsCategory.SEARCH)){
                Analytics.trackEvent(category, "User : Message : Network", label);

            }
        }
        if (!hasLink) return;
        Uri uri = null;
        if (this != WEBSITE) uri = Uri.parse(baseUrl).buildUpon().appendPath(target).build();
        else if (target != null) uri = Uri.parse(target);

        try {
            // The package check runs for every field. When the app is found, FACEBOOK opens the fb
            // URI and every other field opens uri, so only FACEBOOK's path differs.
            Uri.Builder fbUri = buildFacebookIntentUri(context, target);
            if (fbUri != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, this == FACEBOOK ? fbUri.build() : uri));
                return;
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            // Any failure, such as no activity being able to handle the fb scheme, falls back to
            // opening uri.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return;
        }

    }

    /**
     * Each action only carries the string resource for its label.
     */
    public enum LocationAction {
        CHANGE(R.string.change),
        DELETE(R.string.delete);

        public int labelResId;

        LocationAction(int labelResId) {
            this.labelResId = labelResId;
        }
    }

    /**
     * Logs Edit : <label> with the user id before branching, so every tap is counted even if the
     * dialog is later cancelled.
     */
    public void edit(final ProfileBioEditFragment fragment, final String text, ExtendedUser user) {
        Analytics.trackEvent(AnalyticsCategory.BIO, "Edit : " + label, Long.toString(user.id));
        switch (this) {
            case LOCATION:
                fragment.onLocationClicked();
                return;
            case BIRTH:
                // With an existing date, offers change or clear; with none, goes straight to the
                // picker.
                if (!TextUtils.isEmpty(text)) {
                    ArrayList<String> cases = new ArrayList<>(3);
                    cases.add(fragment.getString(R.string.change));
                    cases.add(fragment.getString(R.string.clear));
                    ListDialogFragment list = ListDialogFragment.showListDialog(fragment.getActivity(), fragment.getString(R.string.birthday), cases);
                    list.setItemClickListener(new ListDialogFragment.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Position 0 reopens the picker with the current date. Any other
                            // position clears the field by sending an empty TEXT through
                            // restoreState.
                            switch (position) {
                                case 0:
                                    showBirthdatePicker(fragment, text);

                                    return;
                                default:
                                    Bundle args = new Bundle();
                                    args.putString("ITEM", BIRTH.name());
                                    args.putString("TEXT", "");
                                    fragment.restoreState(args);
                                    return;
                            }
                        }
                    });
                    list.setCancelListener(new ListDialogFragment.CancelListener() {
                        @Override
                        public void onCancelled() {
                            Analytics.trackEvent(AnalyticsCategory.BIO, "Edit : " + label, "Cancel");
                        }
                    });
                    return;
                }
                showBirthdatePicker(fragment, text);

                return;
            case DISCIPLINES:
                Collection<String> sports = user.getDisciplines();
                // A null discipline collection becomes an empty list, so SPORT_IDS is always
                // present in the args.
                ArrayList<String> ids = sports == null ? new ArrayList<String>() : new ArrayList<>(sports);
                Bundle args = new Bundle();
                args.putStringArrayList("SPORT_IDS", ids);
                args.putString("ITEM", name());
                args.putString("TITLE", fragment.getString(R.string.disciplines));

                // The picker's result returns to the fragment under DISCIPLINE_REQUEST.
                Navigator.openSportPicker(fragment.getActivity(), "", fragment, Navigator.RequestCode.DISCIPLINE_REQUEST,
                        SportListFragment.ListStyle.BLACK_MULTI_CHOICE, 0, args, true);
                return;
            case GENDER:
                // Labels are added in Gender declaration order, so the click handler can index
                // Gender.values() with the tapped position.
                ArrayList<String> cases = new ArrayList<>(3);
                cases.add(fragment.getString(Gender.MALE.labelResId));
                cases.add(fragment.getString(Gender.FEMALE.labelResId));
                cases.add(fragment.getString(Gender.NOT_FILLED.labelResId));

                ListDialogFragment list = ListDialogFragment.showListDialog(fragment.getActivity(), "", cases);
                list.setItemClickListener(new ListDialogFragment.ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Analytics.trackEvent(AnalyticsCategory.BIO, "Edit : " + label, "Apply");
                        Bundle args = new Bundle();
                        args.putString("ITEM", name());
                        // Position 1, for example, maps to FEMALE and sends f as TEXT.
                        args.putString("TEXT", Gender.values()[position].value);
                        fragment.restoreState(args);
                    }
                });
                list.setCancelListener(new ListDialogFragment.CancelListener() {
                    @Override
                    public void onCancelled() {
                        Analytics.trackEvent(AnalyticsCategory.BIO, "Edit : " + label, "Cancel");
                    }
                });

                return;
            default:
                // NAME, ABOUT, GEAR, AWARDS and the link fields open the text editor with this
                // constant and request code 1.
                Navigator.startTextEditor(fragment, text, fragment.getString(titleResId), fragment.getString(hintResId), this, 1);
        }

    }
}
