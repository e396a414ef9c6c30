/*
 * Builds the custom action bar contents for ExploreActivity. Through addTo, each enum constant
 * inflates one or two views into the abOptions row of the given action bar and wires them up. Most
 * events (clicks, query text, focus and close) go to the activity's current fragment, and only
 * when that fragment implements the matching interface, so a fragment opts in by implementing it.
 * Titles, hints, labels and flags arrive in a Bundle under string keys. Two static helpers let
 * other code set the query of the mainSearchView that the search editor layouts contain.
 */
package com.obretia.ride_allinone.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Question;

import app.fonts.FontManager;

import app.progress.Dismissible;
import app.progress.Refreshable;

import addmedia.FeedFragment;

import app.trick.CategoryListFragment;
import app.trick.TrickAnswersFragment;
import app.trick.TrickListFragment;

import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;

/**
 * Each constant selects one action bar layout for addTo; SEARCH_ADD is the one that adds two
 * views.
 */
public enum ActionBarOption {
    SHARE, SEARCH, SPINNER, ADD, TRICK_AND_COUNTER, OPTIONS, TRICK_RIDERS, SEARCH_ADD, SEND;

    /**
     * Looks up the current fragment at click time, so the button follows fragment changes. It
     * calls refresh() when that fragment is Refreshable and does nothing otherwise.
     */
    private void addAddButton(ViewGroup actionBar, ExploreActivity activity) {
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);
        ImageView button = (ImageView) LayoutInflater.from(aBOptions.getContext()).inflate(R.layout.ab_add_iv, aBOptions, false);
        button.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Fragment currentFragment = activity.getCurrentFragment();
                if (currentFragment instanceof Refreshable) {
                    ((Refreshable) currentFragment).refresh();
                }
            }
        });
        aBOptions.addView(button);
        aBOptions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    /**
     * Does nothing when the activity has no view with id mainSearchView. With submit true, the
     * query listener set in addSearchEditor receives the submit and passes it to the fragment.
     */
    public static void expandAndSetSearchQuery(androidx.fragment.app.FragmentActivity act, String q,
                                               boolean submit) {
        SearchView sv = (SearchView) act.findViewById(R.id.mainSearchView);
        if (sv != null) {
            sv.onActionViewExpanded();
            sv.setQuery(q, submit);
        }
    }

    /**
     * Opens the answer menu only when the current fragment is a TrickAnswersFragment and a
     * question was supplied; in every other case the click is ignored.
     */
    private static void openQuestionOptions(final ExploreActivity activity,
                                            final Question question, View anchor) {
        Fragment currentFragment = activity.getCurrentFragment();
        if (currentFragment instanceof TrickAnswersFragment && question != null) {
            TrickAnswersFragment.showAnswerMenu((TrickAnswersFragment) currentFragment,
                    question, "answer list options", true, question.trickId);
        }
    }

    /**
     * On the keyboard's search action, the typed text is submitted to the fragment. Returning
     * false leaves the event unconsumed, so the editor's own handling still runs.
     */
    private static boolean onSearchEditorAction(Fragment currentFragment, TextView searchTextView, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (currentFragment instanceof SearchView.OnQueryTextListener) {
                ((SearchView.OnQueryTextListener) currentFragment)
                        .onQueryTextSubmit(searchTextView.getText().toString());
            }
        }
        return false;
    }
    /**
     * The fragment hears both focus gain and loss; nothing is forwarded or reported once the
     * activity is finishing.
     */
    private static void onSearchFocusChanged(ExploreActivity activity, Fragment currentFragment, View v,
                                             boolean hasFocus) {
        if (activity.isFinishing()) {
            return;
        }

        if (currentFragment instanceof View.OnFocusChangeListener) {
            ((View.OnFocusChangeListener) currentFragment).onFocusChange(v, hasFocus);
        }

        if (!hasFocus) {
            // only gaining focus is reported to analytics
            return;
        }

        // The events sent depend on the fragment type. A TrickListFragment whose tracker is
        // ScreenName.HUB is reported as "Hub" and any other as "Category". Fragment types outside
        // these three send nothing.
        if (currentFragment instanceof CategoryListFragment) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Search",  "");
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Search : Where", "All tricks");
        } else if (currentFragment instanceof TrickListFragment) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Search",  "");
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Search : Where", ((TrickListFragment) currentFragment).getTracker() == ScreenName.HUB ? "Hub" : "Category");
        } else if (currentFragment instanceof FeedFragment) {
            Analytics.trackEvent(AnalyticsCategory.OTHER, "Start search", "");
        }
    }

    /**
     * Returns the row to end alignment and makes every child visible again, in case any were
     * hidden while searching.
     */
    private static boolean onSearchClosed(Fragment currentFragment, LinearLayout aBOptions) {
        if (currentFragment instanceof SearchView.OnCloseListener) {
            ((SearchView.OnCloseListener) currentFragment).onClose();
        }
        aBOptions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // reset panel
        for (int i = 0; i < aBOptions.getChildCount(); i++) aBOptions.getChildAt(i).setVisibility(View.VISIBLE);
        // false lets the default close behaviour run
        return false;
    }

    private void addMoreButton(ViewGroup actionBar, Bundle userData,
                               final ExploreActivity activity) {
        // Null when the bundle holds no QUESTION entry. The button is still added, but
        // openQuestionOptions then ignores its clicks.
        final Question question = userData.getParcelable("QUESTION");
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);

        ImageView moreButton = (ImageView) LayoutInflater.from(aBOptions.getContext())
                .inflate(R.layout.ab_more_iv, aBOptions, false);

        aBOptions.addView(moreButton);
        aBOptions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        moreButton.setOnClickListener(
                v -> openQuestionOptions(activity, question, v));
    }
    /**
     * The layout depends only on whether SEARCH_BG is present, not on its value; the same key also
     * switches the text and hint colours below.
     */
    private void addSearchEditor(ViewGroup actionBar, final Bundle bundle, final ExploreActivity activity) {
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);
        ViewGroup editor = (ViewGroup) LayoutInflater.from(aBOptions.getContext())
                .inflate(bundle.containsKey("SEARCH_BG")
                         ? R.layout.find_riders_search_editor
                         : R.layout.search_editor, aBOptions, false);
        SearchView searchView = (SearchView) editor.findViewById(R.id.mainSearchView);
        Context context = searchView.getContext();
        // The platform SearchView keeps its text field under this framework id. getIdentifier
        // returns 0 for an unknown name, and the null check below covers a field that cannot be
        // found; in that case styling and the editor-action hook are skipped.
        int id = context.getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        // Captured once, so every listener in this editor forwards to the fragment that was
        // current when the bar was built, not to whichever is current when the event arrives.
        final Fragment currentFragment = activity.getCurrentFragment();
        TextView searchTextView = searchView.findViewById(id);
        if (searchTextView != null) {
            searchTextView.setTypeface(FontManager.getRegularFont());
            // A size of 0, which is also the default when the key is absent, keeps the layout's
            // size. Other values are applied in sp, the unit setTextSize(float) uses.
            if (bundle.getInt("SEARCH_FONT_SIZE", 0) != 0) {
                searchTextView.setTextSize(bundle.getInt("SEARCH_FONT_SIZE"));
            }

            if (bundle.containsKey("SEARCH_BG")) {
                searchTextView.setTextColor(AppUtils.getColorCompat(activity, R.color.findRidersSearchTextColor));
                searchTextView.setHintTextColor(AppUtils.getColorCompat(activity, R.color.findRidersSearchBgColor));
            }

            searchTextView.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(currentFragment, searchTextView, v, actionId, event));
        }

        // Defaults to true, so the view starts iconified unless SEARCH_VIEW is false.
        searchView.setIconifiedByDefault(bundle.getBoolean("SEARCH_VIEW", true));
        searchView.setQuery(bundle.getString("QUERY", ""),
                bundle.getBoolean("QUERY_SUBMIT", false));
        // The hint is stored under the key "SEARCH", the name of this constant.
        searchView.setQueryHint(bundle.getString(SEARCH.name(), ""));
        // Both callbacks return true, telling SearchView the event was handled, even when the
        // fragment does not listen. Events that arrive after the activity starts finishing are
        // dropped.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (activity.isFinishing()) {
                    return true;
                }
                if (currentFragment instanceof SearchView.OnQueryTextListener) {
                    ((SearchView.OnQueryTextListener) currentFragment)
                            .onQueryTextChange(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (activity.isFinishing()) {
                    return true;
                }
                if (currentFragment instanceof SearchView.OnQueryTextListener) {
                    ((SearchView.OnQueryTextListener) currentFragment)
                            .onQueryTextSubmit(query);
                }
                return true;
            }
        });
        // Set on the query text's focus, so focusing the field triggers the analytics in
        // onSearchFocusChanged.
        searchView.setOnQueryTextFocusChangeListener(
                (v, hasFocus) -> onSearchFocusChanged(activity, currentFragment, v, hasFocus));
        searchView.setOnCloseListener(() -> onSearchClosed(currentFragment, aBOptions));

        aBOptions.addView(editor);
        aBOptions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    /**
     * Passes the inflated send view to the fragment's onClick. The fragment is the one current
     * when the bar was built.
     */
    private void addSendButton(ViewGroup actionBar, final ExploreActivity activity) {
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);
        final View sendView = LayoutInflater.from(aBOptions.getContext())
                .inflate(R.layout.ab_send, aBOptions, false);
        final Fragment currentFragment = activity.getCurrentFragment();
        sendView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                if (currentFragment instanceof View.OnClickListener) {
                    ((View.OnClickListener) currentFragment).onClick(sendView);
                }
            }
        });
        aBOptions.addView(sendView);
        aBOptions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    /**
     * Unlike expandAndSetSearchQuery, this leaves the view's expanded state as it is; nothing
     * happens when no mainSearchView exists.
     */
    public static void setSearchQuery(final androidx.fragment.app.FragmentActivity activity,
                                      String query, boolean submit) {
        SearchView searchView = (SearchView) activity.findViewById(R.id.mainSearchView);
        if (searchView != null) {
            searchView.setQuery(query, submit);
        }
    }

    /**
     * Returns silently if any argument is null. No builder removes existing children of abOptions,
     * so each call appends new views, and clearing the row before a second call is up to the
     * caller.
     */
    public void addTo(final ViewGroup actionBar, final Bundle bundle,
                      final ExploreActivity activity) {
        if (actionBar == null || bundle == null || activity == null) {
            return;
        }
        switch (this) {
            case SEARCH:
                addSearchEditor(actionBar, bundle, activity);
                break;
            // The editor is added before the add button, so the button follows it in the row;
            // swapping the calls swaps their order.
            case SEARCH_ADD:
                addSearchEditor(actionBar, bundle, activity);
                addAddButton(actionBar, activity);
                break;
            case ADD:
                addAddButton(actionBar, activity);
                break;
            case SHARE:
                addShareButton(actionBar, bundle, activity);
                break;
            case SPINNER:
                addFeedSpinner(actionBar, bundle, activity);
                break;
            case TRICK_AND_COUNTER:
                addTrickQuestionsBar(actionBar, bundle, activity);
                break;
            case OPTIONS:
                addMoreButton(actionBar, bundle, activity);
                break;
            case TRICK_RIDERS:
                addTrickRidersBar(actionBar, bundle, activity);
                break;
            case SEND:
                addSendButton(actionBar, activity);
                break;
        }
    }

    /**
     * The shared text is read at click time under the key "SHARE"; when that key is missing it is
     * null and passed on as is.
     */
    private void addShareButton(final ViewGroup actionBar, final Bundle userData,
                                final ExploreActivity activity) {
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);

        View shareView = LayoutInflater.from(aBOptions.getContext())
                .inflate(R.layout.ab_share_iv, aBOptions, false);
        shareView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                activity.shareText(userData.getString(SHARE.name()));
            }
        });
        aBOptions.addView(shareView);
        aBOptions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    }

    private void addFeedSpinner(final ViewGroup actionBar, final Bundle userData,
                                final ExploreActivity activity) {
        // Falls back to "STREAM" when no ACTIVITY_TITLE is given.
        String value = userData.getString("ACTIVITY_TITLE") == null
                ? "STREAM" : userData.getString("ACTIVITY_TITLE");
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);

        View spinnerView = LayoutInflater.from(aBOptions.getContext())
                .inflate(R.layout.feed_spinner, aBOptions, false);
        TextView spinnerView2 = (TextView) spinnerView.findViewById(R.id.exploreSpinnerName);
        spinnerView2.setText(value);
        ExploreNavBar.buildNavBar(activity, activity.navView);
        aBOptions.addView(spinnerView);
        // Title-style bars centre the row, while the button builders align it to the end.
        aBOptions.setGravity(Gravity.CENTER);
        View arrowView = spinnerView.findViewById(R.id.spinnerArrow);
        DebouncedClickListener debouncedClickListener = new DebouncedClickListener() {

            // slides the nav items in one after another
            private void animateChild(ViewGroup viewGroup, int childNumber) {
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                animation.setDuration(60);
                View child = viewGroup.getChildAt(childNumber);
                child.setVisibility(View.VISIBLE);
                AnimationSet set = new AnimationSet(true);
                set.setFillEnabled(true);
                Interpolator interpolator = new DecelerateInterpolator();
                set.setInterpolator(interpolator);

                // Each child moves from 100 px up and left of its place to its place over 60 ms,
                // decelerating.
                Animation animation1 = new TranslateAnimation(-100f, 0, -100f, 0);
                animation1.setDuration(60);
                set.addAnimation(animation1);
                child.setAnimation(set);
                set.start();
                // An AnimationSet reports its longest child as its duration, so the next child
                // starts 60 / 4 = 15 ms later. For example, five items start at 0, 15, 30, 45 and
                // 60 ms, and the chain stops after the last child.
                if (childNumber + 1 < viewGroup.getChildCount()) {
                    child.postDelayed(() -> animateNext(viewGroup, childNumber), set.getDuration() / 4);
                }
            }

            // Advances the index by one. It runs through postDelayed, so each step executes later
            // on the UI thread rather than deeper on the same stack.
            private void animateNext(ViewGroup viewGroup, int currentChild) {
                animateChild(viewGroup, currentChild + 1);
            }

            @Override
            @SuppressLint("NewApi")
            public void onClicked(View v) {
                Analytics.trackEvent(AnalyticsCategory.OTHER, "Feed menu : Open", "");
                activity.navView.setVisibility(View.VISIBLE);
                // Every item is hidden first so animateChild can reveal them one by one while the
                // whole nav view fades in over 500 ms.
                ViewGroup viewGroup = (ViewGroup) activity.navView.findViewById(R.id.navList);
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                }
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                animation.setDuration(500);
                activity.navView.setAnimation(animation);
                animation.start();

                // Precondition: navList has at least one child, since animateChild uses the child
                // at the given index directly.
                animateChild(viewGroup, 0);
            }
        };

        // The title and the arrow share one listener instance, so both open the menu the same way.
        spinnerView2.setOnClickListener(debouncedClickListener);
        arrowView.setOnClickListener(debouncedClickListener);

    }

    private void addTrickQuestionsBar(final ViewGroup actionBar, final Bundle userData,
                                      final ExploreActivity activity) {
        // ACTIVITY_TITLE holds up to two names separated by "::"; a missing title becomes empty.
        String tricks = userData.getString("ACTIVITY_TITLE");
        if (tricks == null) {
            tricks = "";
        }
        // The limit of 2 keeps any later "::" in the second part. For example,
        // "Ollie::Kickflip::x" gives "Ollie" and "Kickflip::x", while "Ollie" alone gives one
        // element.
        final String[] trickNames = tricks != null ? tricks.split("::",
                2) : null;
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);
        final View questionView = LayoutInflater.from(aBOptions.getContext())
                .inflate(R.layout.trick_questions_action_bar, aBOptions, false);
        // Pads the result to exactly two strings, so a single name leaves the second text empty.
        String[] trickNames2;
        if (trickNames == null || trickNames.length == 0) {
            trickNames2 = new String[]{"", ""};
        } else if (trickNames.length == 1) {
            trickNames2 = new String[]{trickNames[0], ""};
        } else {
            trickNames2 = new String[]{trickNames[0], trickNames[1]};
        }

        final TextView abTrickSmallText = questionView.findViewById(R.id.abTitleLargeText);
        final TextView abTrickBigText = questionView.findViewById(R.id.abTitleSmallText);
        // The first name goes to abTrickBigText and the second to abTrickSmallText; the width
        // check and alignment below act on abTrickSmallText.
        abTrickBigText.setText(trickNames2[0]);
        abTrickSmallText.setText(trickNames2[1]);

        ExploreNavBar.buildNavBar(activity, activity.navView);
        aBOptions.addView(questionView);
        aBOptions.setGravity(Gravity.CENTER);
        // OPTION_NAME selects among three setups: absent shows a disabled done button, "NO_OPTION"
        // hides both buttons, and any other value becomes the add button's label.
        String buttonName = userData.getString("OPTION_NAME");
        final DebouncedClickListener onDismissClick = new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // Looked up at click time; the current fragment is dismissed only if it is
                // Dismissible.
                Fragment currentFragment = activity.getCurrentFragment();
                if (currentFragment instanceof Dismissible) {
                    ((Dismissible) currentFragment).dismiss();
                }
            }
        };
        TextView abTrickQuestionAddButton = questionView.findViewById(R.id.abTrickQuestionAddButton);
        if (buttonName == null) {
            // INVISIBLE keeps the button's space in the layout, unlike the GONE used in the last
            // branch, so a title placed LEFT_OF it keeps that offset.
            abTrickQuestionAddButton.setVisibility(View.INVISIBLE);
            questionView.findViewById(R.id.abDoneButton).setVisibility(View.VISIBLE);
            questionView.findViewById(R.id.abDoneButton).setEnabled(false);
            questionView.findViewById(R.id.abDoneButton).setOnClickListener(onDismissClick);

        } else if ("NO_OPTION".equals(buttonName)) {
            abTrickQuestionAddButton.setVisibility(View.INVISIBLE);
            questionView.findViewById(R.id.abDoneButton).setVisibility(View.INVISIBLE);
        } else {
            // fakeQuesionsButton gets the same label as the add button; the centred layout below
            // places the title between these two.
            TextView fakeQuesionsButton = questionView.findViewById(R.id.fakeQuesionsButton);
            fakeQuesionsButton.setText(buttonName);
            abTrickQuestionAddButton.setText(userData.getString("OPTION_NAME"));
            abTrickQuestionAddButton.setOnClickListener(onDismissClick);
            questionView.findViewById(R.id.abDoneButton).setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) abTrickSmallText.getLayoutParams();
        // A measure spec of 0 is UNSPECIFIED with no size, so these calls give each view's natural
        // width before layout.
        abTrickQuestionAddButton.measure(0, 0);
        // Counted twice because in the centred layout the title sits between this button and
        // fakeQuesionsButton.
        int buttonsWidth = abTrickQuestionAddButton.getMeasuredWidth() * 2;
        abTrickSmallText.measure(0, 0);
        int textPadding = activity.getResources().getDimensionPixelSize(R.dimen.trickActionBarPaddingInner) * 2
                + activity.getResources().getDimensionPixelSize(R.dimen.trickActionBarPaddingOuter) * 4;
        int textWidth = abTrickSmallText.getMeasuredWidth();
        // Zero or more means the row would not fit the screen. For example, a 100 px button (200),
        // paddings of 8 and 4 px (8*2 + 4*4 = 32) and a 300 px title give 532 - 480 = 52 on a 480
        // px wide screen.
        int trickNameShortage = (buttonsWidth + textPadding + textWidth)
                - AppUtils.getScreenSize(activity).width;
        // Left alignment needs both ALIGN_LEFT (false when absent) and a title too wide to centre;
        // otherwise the centred branch runs.
        if (userData.getBoolean("ALIGN_LEFT") && trickNameShortage >= 0) {
            // Align text to left.
            AppUtils.addRelativeRule(9, relativeLayoutParams, -1);
            AppUtils.addRelativeRule(RelativeLayout.LEFT_OF, relativeLayoutParams, R.id.abTrickQuestionAddButton);
            // Only the left margin changes, to 35 dp converted to pixels for this display; the
            // other margins are kept.
            relativeLayoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, activity.getResources().getDisplayMetrics()), relativeLayoutParams.topMargin, relativeLayoutParams.rightMargin, relativeLayoutParams.bottomMargin);
            abTrickSmallText.setGravity(Gravity.START);
        } else {
            // Align text to center.
            relativeLayoutParams.setMargins(0, relativeLayoutParams.topMargin, relativeLayoutParams.rightMargin, relativeLayoutParams.bottomMargin);
            AppUtils.addRelativeRule(RelativeLayout.RIGHT_OF, relativeLayoutParams, R.id.fakeQuesionsButton);
            AppUtils.addRelativeRule(RelativeLayout.LEFT_OF, relativeLayoutParams, R.id.abTrickQuestionAddButton);
            abTrickSmallText.setGravity(Gravity.CENTER_HORIZONTAL);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        // Sets end ellipsizing, so a title that is cut short shows a trailing ellipsis.
        abTrickSmallText.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void addTrickRidersBar(final ViewGroup actionBar, final Bundle userData,
                                   final ExploreActivity activity) {
        final LinearLayout aBOptions = (LinearLayout) actionBar.findViewById(R.id.abOptions);
        final View questionView = LayoutInflater.from(aBOptions.getContext())
                .inflate(R.layout.trick_riders_action_bar, aBOptions, false);
        TextView abTrickNameTextView = questionView.findViewById(R.id.abTrickName);
        // No fallback here: a missing ACTIVITY_TITLE leaves the trick name empty.
        abTrickNameTextView.setText(userData.getString("ACTIVITY_TITLE"));
        ExploreNavBar.buildNavBar(activity, activity.navView);
        aBOptions.addView(questionView);
        aBOptions.setGravity(Gravity.CENTER);
    }
}
