/*
 * Builds a trick's detail screen and supplies static row builders for tips and questions that
 * other fragments reuse. When data arrives through onTipsReceived, the screen's rider avatars,
 * questions, a reply grid of up to nine cells, tips and four stat rows are filled in that order,
 * each section switching between its list and an empty-state layout. bindHeader turns a seek bar
 * that rests at 350 of 700 into a two-way slider. The distance from the centre is fed straight
 * into 350 ms value animators as play time while dragging, and on release the animators play out
 * and progress is cancelled or completed. Each progress change ends in updateProgress, which
 * stores it through setProgress. createQuestionView tags each question row with its id so that
 * onDataChanged can later find it and refresh its upvotes.
 */
package app.trick;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Question;
import com.obretia.ride_allinone.model.Tip;
import com.obretia.ride_allinone.model.User;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.ImageLoader;
import app.prefs.PictureUtils;
import app.progress.ExplorerView;
import app.databinding.font.Category;
import app.databinding.font.TrickTranslation;
import app.tips.Language;
import app.prefs.TrickRepository;
import actions.ReplicaAdapter;
import addmedia.TrackerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * As a ProgressListener it sends updateProgress straight to setProgress. The trick, trick id and
 * progress it shows come from TrickDetailFragment's getTrick, getTrickId and getProgress.
 */
public class TrickFragment extends TrickDetailFragment implements ProgressListener {
    /**
     * Builds or rebinds one tip card. showTrickName picks the trick-screen layout, where the
     * author's name and avatar appear, or the profile layout, where the trick name appears
     * instead. userId is read only for the profile analytics label.
     */
    public static View createTipView(final Tip tip, View convertView, final Fragment fragment, final ViewGroup parent,
                                     final boolean showTrickName, final long userId) {
        final Activity activity = fragment.getActivity();
        // Inflation and sizing happen only for a fresh view, so a recycled convertView keeps the
        // layout and size it got when it was first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(showTrickName? R.layout.trick_tip_item : R.layout.profile_tip_item, parent, false);
            // The height is the screen width divided by 1.78, close to a 16:9 box. For example,
            // 1080 px of width gives (int) 606.74 = 606 px of height.
            convertView.getLayoutParams().height = (int)(AppUtils.getScreenSize(fragment.getActivity()).width / 1.78d);
            convertView.getLayoutParams().width = AppUtils.getScreenSize(fragment.getActivity()).width;
        }
        // A new click listener is set on every call, so a recycled view stops opening the tip it
        // showed before.
        convertView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(final View v) {
                // The analytics label depends on the host: "Trick" when the host is a
                // TrickFragment, "Tips list" otherwise. Profile cards log the user id instead.
                if (showTrickName) {
                    String tipsListFragment = "Tips list";
                    if (fragment instanceof TrickFragment) {
                        tipsListFragment = "Trick";
                    }
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Select tip : Screen", tipsListFragment);
                }else {
                    Analytics.trackEvent(AnalyticsCategory.PROFILE, "Select tip", Long.toString(userId));
                }
                Navigator.openTipDetail(fragment.getActivity(), tip, fragment);
            }
        });
        // This profile opener is shared by the name text and the avatar, and both get it only in
        // trick mode.
        final DebouncedClickListener openProfile = new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Navigator.openProfile(activity, tip.user, fragment);
            }
        };
        final TextView userNameText = (TextView)convertView.findViewById(R.id.tipItemUserName);
            // In trick mode the top text is the tip's author. In profile mode it is the trick name
            // from TrickRepository, and if that lookup throws, the text is left unchanged.
            if (showTrickName) {
                userNameText.setText(tip.user.getDisplayName());
                userNameText.setOnClickListener(openProfile);
            }else {
                try {
                    userNameText.setText(TrickRepository.getTrickName(tip.trickId, activity));
                } catch (RidersException e) {
                    e.printStackTrace();
                }
            }
        // The like percentage and its icon are hidden when the tip has no likes. The text is still
        // set below either way.
        convertView.findViewById(R.id.tipItemLikesPercentageTv).setVisibility(tip.likeCount > 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tipItemLikesPercentageIv).setVisibility(tip.likeCount > 0 ? View.VISIBLE : View.GONE);
        ((TextView)convertView.findViewById(R.id.tipItemLikesPercentageTv)).setText(tip.getLikePercentage());
        // The language badge shows only for a non-null, non-empty code. The loop below sets its
        // label from the first Language whose code matches, and if none matches the label is not
        // set here.
        convertView.findViewById(R.id.tipLanguageIv).setVisibility(tip.language != null && !tip.language.equals("") ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tipLanguageTv).setVisibility(tip.language != null && !tip.language.equals("") ? View.VISIBLE : View.GONE);
        for (final Language language : Language.values()) {
            if (language.code.equals(tip.language)) {
                ((TextView) convertView.findViewById(R.id.tipLanguageTv)).setText(language.nameRes);
                break;
            }
        }
        // tip.steps must be non-null here. Its length both picks the plural form and fills the
        // number, so 3 steps gives the "steps" form formatted with 3.
        convertView.findViewById(R.id.tipItemLikesStepsTv).setVisibility(tip.steps.length > 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.tipItemLikesStepsIv).setVisibility(tip.steps.length > 0 ? View.VISIBLE : View.GONE);
        ((TextView)convertView.findViewById(R.id.tipItemLikesStepsTv)).setText(activity.getResources().getQuantityString(R.plurals.stepsPlurals, tip.steps.length, tip.steps.length));
        final TextView mainText = (TextView)convertView.findViewById(R.id.trickTipItemMainText);
        // In trick mode the description shows only when the tip has no video. In profile mode the
        // main text holds the author's name, because the top text carries the trick name.
        if (showTrickName) {
            mainText.setText(tip.description);
            mainText.setVisibility(tip.videos != null && tip.videos.length >= 1 ? View.GONE : View.VISIBLE);
        }else {
            mainText.setText(tip.user.getDisplayName());
        }
        if (showTrickName) {
            final ImageView avatar = (ImageView)convertView.findViewById(R.id.tipAvatar);
            PictureUtils.loadPictureWithPlaceholder(tip.user.pictureUrl, fragment, avatar, R.drawable.rider_solid);
            avatar.setOnClickListener(openProfile);
        }
        final ImageView background = (ImageView)convertView.findViewById(R.id.backgroundImage);
        // A thumbnail needs a non-null video array with at least one element and a non-null first
        // video. Only that first video supplies the image, its aspect ratio and the duration
        // label.
        if (tip.videos != null && tip.videos.length > 0 && tip.videos[0] != null) {
            final String videoThumbnailUrl = tip.videos[0].thumbnailUrl;
            final String tipWatermarkUrl = "-/overlay/7a4774b4-8e45-4522-889b-949d0e26050c/200px200p/50p/";
            // The thumbnail URL is the first video's thumbnail scaled to the LARGE size at the
            // video's aspect ratio, with the fixed overlay path segment above appended to it.
            final String thumbnailUrl = PictureUtils.scaleUrlWithRatio(videoThumbnailUrl, activity, PictureUtils.PictureSize.LARGE, tip.videos[0].aspectRatio)
                                        + tipWatermarkUrl;
            ImageLoader.load(fragment, thumbnailUrl, background, R.drawable.tip_item_background);
            AppUtils.setDurationText((TextView)convertView.findViewById(R.id.tipMainVideoDuration), tip.videos[0].duration);
            convertView.findViewById(R.id.tipMainVideoDuration).setVisibility(View.VISIBLE);
        } else {
            // Without a usable video the loader is still called with the tip background
            // placeholder, and the duration label is hidden.
            ImageLoader.load(fragment, "", background, R.drawable.tip_item_background);
            convertView.findViewById(R.id.tipMainVideoDuration).setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Fills a tips section. tipsCount is the server's total and tips holds only the loaded subset,
     * so the two can differ. A null trick means there is no trick to add a tip to, which hides the
     * add controls and switches the cards to profile mode.
     */
    public static void populateTips(final Fragment fragment, final long trickId, final int tipsCount, final TrickTranslation trick, final Tip[] tips, final View substitute, final ViewGroup tipsLinear, final TextView titleText, final View headerView, final TextView footerView, final String tag) {
        final DebouncedClickListener addTipListener = new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add tip : Type", "Trick");
                Navigator.openAddTip(fragment.getActivity(), fragment, trick, -1);
            }
        };
        // With no tips at all the header is hidden. Without a trick the whole section is hidden.
        // With a trick, the shared empty-state layout gets a tip icon and tip texts, and tapping
        // it opens the add-tip screen.
        if (tipsCount == 0) {
            headerView.setVisibility(View.GONE);
            if (trick == null) {
                substitute.setVisibility(View.GONE);
            }
            if (trick != null) {
                final View noTipsLayout = substitute.findViewById(R.id.noTipsLayout);
                noTipsLayout.setVisibility(View.VISIBLE);
                ((ImageView)noTipsLayout.findViewById(R.id.noRepliesScull)).setImageResource(R.drawable.help_dark);
                ((TextView)noTipsLayout.findViewById(R.id.noRepliesTitle)).setText(R.string.noTips);
                ((TextView)noTipsLayout.findViewById(R.id.noRepliesText)).setText(R.string.noTipsHint);
                noTipsLayout.setOnClickListener(addTipListener);
            }
        }else {
            substitute.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            // The add button works only when a trick is known. Otherwise the add button and the
            // arrow are hidden and the count text is greyed.
            if (trick != null) {
                substitute.findViewById(R.id.trickReplyAddButton).setOnClickListener(addTipListener);
            }else {
                substitute.findViewById(R.id.trickReplyAddButton).setVisibility(View.GONE);
                substitute.findViewById(R.id.repliesMoreArrow).setVisibility(View.GONE);
                AppUtils.setTextColorRes(((TextView)substitute.findViewById(R.id.trickRepliesCountText)), R.color.profileBioGreyText);
            }
            // Uppercasing with Locale.US keeps the case mapping independent of the device locale,
            // where a Turkish locale would change the letter i.
            titleText.setText(fragment.getResources().getQuantityString(R.plurals.tipsPlurals, tipsCount, tipsCount).toUpperCase(Locale.US));
            titleText.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    // With no trick and exactly one tip, the header opens that tip directly
                    // instead of the list. tips.length is checked because the array arrives
                    // separately from tipsCount and can be empty.
                    if (trick == null && tipsCount == 1) {
                        if (tips.length > 0) {
                            Navigator.openTipDetail(fragment.getActivity(), tips[0], fragment);
                        }
                    }else {
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open tips : Type", "Header");
                        Navigator.openTipsList(fragment.getActivity(), fragment, trickId, tipsCount, trick != null, tag);
                    }
                }
            });
            // Clearing first keeps repeated calls from stacking duplicate cards.
            tipsLinear.removeAllViews();
            // tipsAdded is a 1-based counter, so only the last tip gets false for isNotTheLast.
            // With 3 tips the flags are true, true, false, and the last card gets no bottom
            // margin. trickId is what reaches addTipView's userId argument.
            int tipsAdded = 0;
            for (final Tip tip : tips) {
                tipsAdded++;
                addTipView(fragment, tip, tipsLinear, tipsAdded != tips.length, trick != null, trickId);
            }
            // The footer link appears only when fewer tips are loaded than the total, for example
            // 3 of 12.
            if (tips.length < tipsCount) {
                footerView.setVisibility(View.VISIBLE);
                footerView.setText(fragment.getString(R.string.showAll, fragment.getActivity().getResources().getQuantityString(R.plurals.tipsPlurals, tipsCount, tipsCount)));
                footerView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open tips : Type", "Footer");
                        Navigator.openTipsList(fragment.getActivity(), fragment, trickId, tipsCount, trick != null, tag);
                    }
                });
            }
        }
    }

    /**
     * Shows avatars of riders who learn or landed the trick. ridersJson must hold an "object_list"
     * array whose entries have a "user" object and an int "progress". ridersCount is the total,
     * which can exceed the array's length.
     */
    private void showLikes(final String ridersJson, final int ridersCount) {
        // density turns dp into pixels for the margins below. For example, 10 dp at density 3.0 is
        // 30 px.
        final float density = getResources().getDisplayMetrics().density;
        try {
            // optJSONArray may return null for a missing list, in which case nothing is shown.
            final JsonArrayWrapper riders = new JsonObjectWrapper(ridersJson).optJSONArray("object_list");
            if (riders == null) {
                return;
            }
            // The view is gone once the fragment's view is destroyed, and then there is nothing to
            // fill.
            final View view = getView();
            if (view == null) {
                return;
            }
            final ViewGroup likesList = (ViewGroup)view.findViewById(R.id.likesListView);
            // Clearing first keeps repeated calls from adding the same avatars twice.
            likesList.removeAllViews();
            // At most 20 riders are shown, the rest is behind a "more" item
            final int shownCount = riders.length() <= 20 ? riders.length() : 20;
            for (int i = 0; i < shownCount; i++) {
                // A missing "user" or "progress" key throws JSONException. That ends the loop and
                // keeps the avatars added so far, because the exception is caught at the end of
                // the method.
                final User user = new User(riders.getJSONObject(i).getJSONObject("user"));
                final int progress = riders.getJSONObject(i).getInt("progress");
                final View riderItem = LayoutInflater.from(getActivity()).inflate(R.layout.rider_item, likesList, false);
                riderItem.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(final View v) {
                        Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Show profile", Long.toString(user.id));
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "User : Select", "");
                        Navigator.openProfile(getActivity(), user, TrickFragment.this);
                    }
                });
                final ImageView avatar = (ImageView)riderItem.findViewById(R.id.avatar);
                PictureUtils.loadPicture(user.pictureUrl, this, avatar);
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)riderItem.getLayoutParams();
                // The first avatar gets a 10 dp left margin. The last one gets a 10 dp right
                // margin only when no "more" item follows. With 25 riders and 20 shown, the "more"
                // item carries that right margin instead. With a single rider the first branch
                // wins, so that avatar gets only the left margin.
                if (i == 0) {
                    layoutParams.setMargins((int)(10 * density), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    riderItem.setLayoutParams(layoutParams);
                } else if (i == shownCount - 1 && ridersCount <= shownCount) {
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, (int)(10 * density), layoutParams.bottomMargin);
                    riderItem.setLayoutParams(layoutParams);
                }
                ((ImageView)riderItem.findViewById(R.id.badge)).setImageResource(progress < 100 ? R.drawable.learning_badge : R.drawable.landed_badge);
                likesList.addView(riderItem);
            }
            // The "more" item reuses the rider layout with a fixed icon and no badge, and opens
            // the full riders list. It has 3 dp on the left and 10 dp on the right.
            if (ridersCount > shownCount) {
                final View moreItem = LayoutInflater.from(getActivity()).inflate(R.layout.rider_item, likesList, false);
                moreItem.setOnClickListener(new ShowAllClickListener("Users : Show all : Type", "Arrow"));
                ((ImageView)moreItem.findViewById(R.id.avatar)).setImageResource(R.drawable.likes_more);
                ((ImageView)moreItem.findViewById(R.id.badge)).setImageDrawable(null);
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)moreItem.getLayoutParams();
                layoutParams.setMargins((int)(3 * density), 0, (int)(density * 10), 0);
                moreItem.setLayoutParams(layoutParams);
                likesList.addView(moreItem);
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The white bar's start offset is half the bar width plus a padding dimension. For example, a
     * 800 px bar with 20 px padding gives 400 + 20 = 420.
     */
    public static int computeWhiteBarOffset(final int barWidth, final Resources resources) {
        return barWidth / 2 + resources.getDimensionPixelSize(R.dimen.whiteBarPadding);
    }

    /**
     * The bar width is the screen width minus the progress bar height, twice the horizontal
     * padding and the prove padding. For example, 1080 − 120 − 2·48 − 60 = 804 px.
     */
    public static int computeBarWidth(final Context context) {
        final Resources resources = context.getResources();
        return AppUtils.getScreenSize(context).width - resources.getDimensionPixelSize(R.dimen.progressBarHeight)
                - resources.getDimensionPixelSize(R.dimen.trickInternalPaddingHorizontal) * 2
                - resources.getDimensionPixelSize(R.dimen.provePadding);
    }

    /**
     * Positions sourceAnimator 175 ms behind newAnimator, the animator whose listener fired. It
     * does nothing during newAnimator's first 175 ms. For example, newAnimator at 300 ms puts
     * sourceAnimator at 125 ms.
     */
    private static void syncAnimatorTime(final ValueAnimator sourceAnimator, final ValueAnimator newAnimator) {
        final long existingTime = newAnimator.getCurrentPlayTime();
        if (existingTime <= 175L) {
            return;
        }
        sourceAnimator.setCurrentPlayTime(existingTime - 175L);
    }

    /**
     * The animated value must be a Float, so only ofFloat animators can drive this. The value is
     * truncated into the target's width.
     */
    private static void setAnimatedWidth(final View target, final ValueAnimator animation) {
        final float animatedValue = (Float) animation.getAnimatedValue();
        final ViewGroup.LayoutParams lp = target.getLayoutParams();
        lp.width = (int) animatedValue;
        target.setLayoutParams(lp);
    }

    /**
     * The value must be an Integer from an ofInt animator, and the target must sit in a
     * RelativeLayout. Only the left margin changes.
     */
    private static void setAnimatedMargin(final TextView target, final ValueAnimator animation) {
        final int animatedValue = (Integer)animation.getAnimatedValue();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)target.getLayoutParams();
        layoutParams.setMargins(animatedValue, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        target.setLayoutParams(layoutParams);
    }

    /**
     * Makes the view visible on the first frame it is still hidden. Later frames change nothing.
     */
    private static void revealView(final View targetView, final ValueAnimator animation) {
        if (targetView.getVisibility() != View.VISIBLE) {
            targetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as revealView, but the int value also becomes the view's left margin, sliding it
     * horizontally.
     */
    private static void revealAndShift(final View targetView, final TextView targetTextView, final ValueAnimator animation) {
        if (targetView.getVisibility() != View.VISIBLE) {
            targetView.setVisibility(View.VISIBLE);
        }
        final int animatedValue = (int) animation.getAnimatedValue();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)targetView.getLayoutParams();
        layoutParams.setMargins(animatedValue, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
        // The margin is read from targetView's params and the params object is assigned back to
        // targetView.
        targetView.setLayoutParams(layoutParams);
    }

    /**
     * Moves every target animator to the base animator's play time minus 175 ms, doing nothing
     * until the base passes 175 ms. For example, a base at 260 ms puts the targets at 85 ms.
     */
    private static void advanceAnimators(final List<ValueAnimator> targetAnimators, final ValueAnimator baseAnimator) {
        final long existingTime = baseAnimator.getCurrentPlayTime();
        if (existingTime <= 175L) {
            return;
        }
        final long doneAnimationTime = existingTime - 175L;
        for (final ValueAnimator valueAnimator : targetAnimators) {
            valueAnimator.setCurrentPlayTime(doneAnimationTime);
        }
    }

    /**
     * Needs a live view, because getView() is used without a null check.
     */
    private void animateExperienceBar() {
        final View experienceBar = getView().findViewById(R.id.experienceBar);
        experienceBar.startAnimation(AnimationUtils.loadAnimation(experienceBar.getContext(), R.anim.button_expand));
    }

    /**
     * Logs the learn action, scrolls toward the options row's bottom edge, then posts the
     * experience bar animation 250 ms later on the scroll view's queue.
     */
    private void learnTrick(final String type) {
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "User : Learn", "");
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "User : Learn : Type", type);
        final ScrollView scroller = (ScrollView)getView().findViewById(R.id.trickScrollViewMain);
        scroller.smoothScrollTo(0, scroller.findViewById(R.id.trickOptionsRow).getBottom());
        scroller.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateExperienceBar();
            }
        }, 250L);
    }

    /**
     * The plural label takes quantity 5 for counts above 1000. For example, 1500 picks the same
     * plural form as 5, while the number itself is formatted by AppUtils.formatCount.
     */
    private void setStatRow(final View statRow, final int resId, final int count) {
        ((TextView)statRow.findViewById(R.id.trickStatName)).setText(getResources().getQuantityText(resId, count > 1000 ? 5 : count));
        ((TextView)statRow.findViewById(R.id.trickStatValue)).setText(AppUtils.formatCount(count));
        statRow.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(final View v) {
                // The click can come after the fragment's view is destroyed.
                final View view = getView();
                if (view == null) {
                    return;
                }
                final ScrollView scroller = (ScrollView)view.findViewById(R.id.trickScrollViewMain);
                // These defaults cover the learning row, which has no case in the switch below and
                // so scrolls to the riders list labelled "riders".
                int scrollToChildResourceId = R.id.usersListLayout;
                String name = "riders";
                switch (v.getId()) {
                    case R.id.questionsOverall:
                        name = "questions";
                        scrollToChildResourceId = R.id.trickQuestionsContainer;
                        break;
                    case R.id.repliesOverall:
                        name = "replies";
                        scrollToChildResourceId = R.id.trickRepliesContainer;
                        break;
                    case R.id.tipsOverall:
                        name = "tips";
                        scrollToChildResourceId = R.id.trickTipsLayout;
                        break;
                }
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Tap trick info", name);
                // getTop is taken from the target section as the scroll y.
                scroller.smoothScrollTo(0,scroller.findViewById(scrollToChildResourceId).getTop());
            }
        });
    }

    /**
     * Passing a null convertView always inflates and sizes a fresh card. The bottom margin is set
     * on its layout params before addView, and the last card is left without it.
     */
    private static void addTipView(final Fragment fragment, final Tip tip, final ViewGroup linearLayout, final boolean isNotTheLast, final boolean showTrickName, final long userId) {
        final View tipView = createTipView(tip, null, fragment, linearLayout, showTrickName, userId);
        if (isNotTheLast) {
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tipView.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, fragment.getResources().getDimensionPixelSize(R.dimen.tipViewsMargin));
        }
        linearLayout.addView(tipView);
    }

    /**
     * Builds a question row, or a "no questions" hint when the comment's id is -1. An existing
     * questionsLayout is rebound instead of inflating a new row.
     */
    public static View createQuestionView(final Comment question, final ViewGroup questionsListSearch, final View questionsLayout, final Fragment fragment, final long trickId, final boolean isSearch) {
        final Activity activity = fragment.getActivity();
        if (question.id != -1L) {
            // A new row is inflated into questionsListSearch only when no row is passed in.
            final View rowLayout = questionsLayout == null ? LayoutInflater.from(questionsListSearch.getContext()).inflate(R.layout.trick_question_main_item, questionsListSearch, false) : questionsLayout;
            rowLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(final View v) {
                    Navigator.openQuestionDetail(activity, fragment, new Question(question, trickId));
                }
            });
            ((TextView) rowLayout.findViewById(R.id.question_name)).setText(question.comment);
            ((TextView) rowLayout.findViewById(R.id.answersCountTv)).setText(question.getReplyCount() == 0 ? activity.getString(R.string.noAnswers) : activity.getResources().getQuantityString(R.plurals.answersPlurals, question.getReplyCount(), question.getReplyCount()));
            final View questionAvatar = rowLayout.findViewById(R.id.questionAvatar);
            PictureUtils.loadPicture(question.user.pictureUrl, fragment, (ImageView) questionAvatar);
            questionAvatar.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(final View v) {
                    // The extra screen-labelled event is sent only when the host can give a
                    // tracker label.
                    if (fragment instanceof TrackerProvider) {
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Questions list : Open Profile : Screen", Analytics.describeTrick(trickId) + ", " + ((TrackerProvider)fragment).getTracker().label);
                    }
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question list : Open Profile", Long.toString(question.user.id));
                    Navigator.openProfile(fragment.getActivity(), question.user, fragment);
                }
            });
            final Question q = new Question(question, trickId);
            // The question id becomes the row's tag, which is how onDataChanged finds this row
            // with findViewWithTag.
            rowLayout.setTag(q.id);

            TrickAnswersFragment.bindUpvotes(q.isUserLiked(), rowLayout, q.getLikeCount());

            final String trackerName = fragment instanceof TrackerProvider ? ((TrackerProvider)fragment).getTracker().label : "";
            // The host activity must implement ExplorerView, or this cast throws. A host without a
            // tracker passes an empty label.
            rowLayout.findViewById(R.id.upvoteThumbAndText).setOnClickListener(new UpvoteClickListener(q, (ExplorerView) fragment.getActivity(), null, false, trackerName, q.trickId));
            return rowLayout;
        }
            // This is the placeholder branch for the -1 id. If the trick name lookup throws, the
            // hint is formatted with the name's initial empty value.
            final View noQuestionsLayout = LayoutInflater.from(questionsListSearch.getContext()).inflate(R.layout.no_questions, questionsListSearch, false);
            String trickName = "";
            try {
                trickName = TrickRepository.getTrickName(trickId, fragment.getActivity());
            } catch (RidersException e) {
                e.printStackTrace();
            }
            ((TextView)noQuestionsLayout.findViewById(R.id.noQuestionsText)).setText(fragment.getString(R.string.needHelp, trickName));
            return noQuestionsLayout;
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.TRICK_VIEW;
    }

    /**
     * Wires the progress slider. The base header binding runs first, and the geometry is computed
     * before the view check.
     */
    @Override
    protected void bindHeader(final Bundle savedInstanceState) {
        super.bindHeader(savedInstanceState);
        // barSize is the full width the start layout grows to when dragged right.
        // barBeginningPadding is its resting width, and whiteBarWidth is the width it shrinks to
        // when dragged left.
        final int barSize = computeBarWidth(getActivity());
        final int barBeginningPadding = computeWhiteBarOffset(barSize, getActivity().getResources());
        final int whiteBarWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.progressWhiteBarHeight);
        final View view = getView();
        // Without a view nothing below is wired, so the slider and header buttons stay inactive.
        if (view == null) {
            return;
        }
        final View expBar = view.findViewById(R.id.experienceBar);
        final SeekBar seekBar = (SeekBar)view.findViewById(R.id.progressSeek);
        // The range is 0 to 700 with a resting point of 350, so the distance from the centre runs
        // from 0 to 350. That distance is used directly as play time in ms. For example, progress
        // 100 puts the 350 ms animators at 250 ms.
        seekBar.setMax(700);
        seekBar.setProgress(350);
        try {
            // Failure to find the trick or its names leaves the discipline and category line
            // unset.
            final Category category = TrickRepository.getTrick(getTrickId()).getCategory();
            final TextView trickDisciplineAndCategory = (TextView)view.findViewById(R.id.trickDisciplineAndCategory);
            final String disciplineName = TrickRepository.getSportName(category.getSportId(), getActivity());
            final String categoryName = TrickRepository.getCategoryName(category.getId(), getActivity());
            trickDisciplineAndCategory.setText(disciplineName.toUpperCase(Locale.US) + " · " + categoryName.toUpperCase(Locale.US));
        } catch (final RidersException e) {
            e.printStackTrace();
        }
        final View onboardingLayout = view.findViewById(R.id.learningCircle);
        final View startLayout = view.findViewById(R.id.startLearningLayout);
        // The onboarding circle fades and spins 720° counter-clockwise over 350 ms when the slider
        // moves left.
        final ValueAnimator leftFadeOut = ObjectAnimator.ofFloat(onboardingLayout, "alpha", 1, 0);
        leftFadeOut.setInterpolator(new LinearInterpolator());
        leftFadeOut.setDuration(350L);
        final ValueAnimator leftSpinOut = ObjectAnimator.ofFloat(onboardingLayout,"rotation", 0, -720);
        leftSpinOut.setInterpolator(new AccelerateDecelerateInterpolator());
        leftSpinOut.setDuration(350L);
        final View learningCancel = view.findViewById(R.id.learningCancel);
        // The cancel button fades in over 175 ms. It is driven 175 ms behind leftSpinOut, so it
        // starts only after the spin is half done.
        final ValueAnimator leftStayOut = ObjectAnimator.ofFloat(learningCancel, "alpha", 0, 1);
        leftStayOut.setInterpolator(new LinearInterpolator());
        leftStayOut.setDuration(175L);
        final TextView learningText = (TextView)view.findViewById(R.id.learningTv);
        // The learning text fades over 175 ms, so at the 350 ms scale it is gone halfway along
        // either drag.
        final ValueAnimator learningFade = ObjectAnimator.ofFloat(learningText, "alpha", 1 , 0);
        learningFade.setInterpolator(new AccelerateInterpolator());
        learningFade.setDuration(175L);
        // Both width animators start at the resting width. leftBackVar shrinks the start layout to
        // the white bar width, and backwardValueAnimator grows it to the full bar.
        final ValueAnimator leftBackVar = ValueAnimator.ofFloat(barBeginningPadding, whiteBarWidth);
        leftBackVar.setInterpolator(new LinearInterpolator());
        leftBackVar.setDuration(350L);
        final ValueAnimator backwardValueAnimator = ValueAnimator.ofFloat(barBeginningPadding, barSize);
        backwardValueAnimator.setInterpolator(new LinearInterpolator());
        backwardValueAnimator.setDuration(350L);

        // forwardAnimators are scrubbed and played when the slider goes left of the centre, toward
        // cancelling.
        final List<ValueAnimator> forwardAnimators = new ArrayList<ValueAnimator>();
        forwardAnimators.add(leftSpinOut);
        forwardAnimators.add(leftFadeOut);
        forwardAnimators.add(learningFade);
        forwardAnimators.add(leftBackVar);

        // backwardAnimators holds only the cancel fade, which is scrubbed by hand below progress
        // 175.
        final List<ValueAnimator> backwardAnimators = new ArrayList<ValueAnimator>();
        backwardAnimators.add(leftStayOut);

        // setCurrentPlayTime also fires update listeners, so scrubbing leftSpinOut drags the
        // cancel fade along 175 ms behind it.
        leftSpinOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                syncAnimatorTime(leftStayOut, animation);
            }
        });
        // One listener serves both width animators, so either direction resizes the same start
        // layout.
        ValueAnimator.AnimatorUpdateListener varUpdateListner = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimatedWidth(startLayout, animation);
            }
        };
        leftBackVar.addUpdateListener(varUpdateListner);
       backwardValueAnimator.addUpdateListener(varUpdateListner);
        // The opposite spin, clockwise and accelerating, is used when the slider moves right.
        final ValueAnimator rightSpinOut = ObjectAnimator.ofFloat(onboardingLayout, "rotation", 0, 720);
        rightSpinOut.setInterpolator(new AccelerateInterpolator());
        rightSpinOut.setDuration(350L);
        final View expDone = view.findViewById(R.id.experienceDone);
        final ValueAnimator doneFadeOut = ObjectAnimator.ofFloat(expDone, "alpha", 1,0);
        doneFadeOut.setInterpolator(new LinearInterpolator());
        doneFadeOut.setDuration(350L);

        // Slides the learning text's left margin from 0 to 100 px over 175 ms.
        final ValueAnimator revealedAnimator = ValueAnimator.ofInt(0, 100);
        revealedAnimator.setInterpolator(new AccelerateInterpolator());
        revealedAnimator.setDuration(175L);
        revealedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAnimatedMargin(learningText, animation);
            }
        });

        final View doneTv = expBar.findViewById(R.id.experienceDoneBlack);
        // The dark "done" text fades in and is forced visible on its first frame.
        final ValueAnimator fadeInBackwardAnimator = ObjectAnimator.ofFloat(doneTv, "alpha", 0, 1);
        fadeInBackwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                revealView(doneTv, animation);
            }
        });
        fadeInBackwardAnimator.setDuration(175L);
        fadeInBackwardAnimator.setInterpolator(new LinearInterpolator());
        final View proven = view.findViewById(R.id.landedTv);
        // Moves the landed text's left margin from -100 to 0, so it slides in from the left and
        // slows down.
        final ValueAnimator provenVisible = ValueAnimator.ofInt(-100, 0);
        provenVisible.setInterpolator(new DecelerateInterpolator());
        provenVisible.setDuration(175L);
        provenVisible.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        revealAndShift(proven, learningText, animation);
                    }
        });
        final ValueAnimator provenFadeIn = ObjectAnimator.ofFloat(proven, "alpha", 0, 1);
        provenFadeIn.setDuration(175L);
        provenFadeIn.setInterpolator(new DecelerateInterpolator());

        // backAnimators are scrubbed and played when the slider is at or right of the centre. They
        // share leftFadeOut and learningFade with the forward list, so both directions fade the
        // circle and the learning text.
        final List<ValueAnimator> backAnimators = new ArrayList<ValueAnimator>();
        backAnimators.add(leftFadeOut);
        backAnimators.add(rightSpinOut);
        backAnimators.add(doneFadeOut);
        backAnimators.add(backwardValueAnimator);
        backAnimators.add(revealedAnimator);
        backAnimators.add(learningFade);


        // These done-state reveals follow 175 ms behind rightSpinOut, and above progress 525 they
        // are also set by hand.
        final List<ValueAnimator> rightBackVar = new ArrayList<ValueAnimator>();
        rightBackVar.add(fadeInBackwardAnimator);
        rightBackVar.add(provenVisible);
        rightBackVar.add(provenFadeIn);
            // Scrubbing or playing rightSpinOut advances the three reveals through
            // advanceAnimators.
            rightSpinOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                advanceAnimators(rightBackVar, animation);
            }
        });

        // The seek bar rests in the middle (350): dragging below cancels learning, dragging above marks the trick as done
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The time the touch started separates a tap from a drag in onStopTrackingTouch.
            private long touchStartTime = 0L;
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // For example, progress 600 gives 250 and progress 100 also gives 250. The side is
                // decided separately by comparing with 350.
                final int fromAnimationCenter = Math.abs(progress - 350);
                         // The cancel button is visible anywhere left of the centre. The done
                         // texts are visible only beyond 525, that is more than 175 from the
                         // centre.
                         learningCancel.setVisibility(progress < 350 ? View.VISIBLE : View.INVISIBLE);
                         doneTv.setVisibility(progress > 525 ? View.VISIBLE : View.INVISIBLE);
                         proven.setVisibility(progress > 525 ? View.VISIBLE : View.INVISIBLE);

                // Only the list for the current side is scrubbed, and the other side's animators
                // keep their last position.
                for(final ValueAnimator valueAnimator : progress < 350 ? forwardAnimators : backAnimators) {
                    valueAnimator.setCurrentPlayTime(fromAnimationCenter);
                }
                if (progress > 525) {
                    learningCancel.setAlpha(0);
                    // Past 525 the distance exceeds 175, so the reveals get distance − 175. For
                    // example, 600 gives 250 − 175 = 75 ms into their 175 ms run.
                    final long doneAnimationTime = Math.abs(fromAnimationCenter - 175);
                    for (final ValueAnimator valueAnimator : rightBackVar) {
                        valueAnimator.setCurrentPlayTime(doneAnimationTime);
                    }
                }else if (progress < 175) {
                    doneTv.setAlpha(0);
                    proven.setAlpha(0);
                    final long doneAnimationTime = Math.abs(fromAnimationCenter - 175);
                    for (final ValueAnimator valueAnimator : backwardAnimators) {
                        valueAnimator.setCurrentPlayTime(doneAnimationTime);
                    }
                }else {
                    learningCancel.setAlpha(0);
                    doneTv.setAlpha(0);
                    proven.setAlpha(0);
                }
            }

            // Starts each animator and jumps it to the current distance, so only the rest of its
            // 350 ms plays. For example, a release at 200 gives a distance of 150 and 200 ms
            // remaining.
            private void animateProgress(final List<ValueAnimator> animators, final boolean isStart) {
                final int fromAnimationCenter = Math.abs(seekBar.getProgress() - 350);
                final int remainingPlayTime = 350 - fromAnimationCenter;
                for(final ValueAnimator valueAnimator : animators) {
                    valueAnimator.start();
                    valueAnimator.setCurrentPlayTime(fromAnimationCenter);
                }
                // On the cancel side the cancel button shows, is centred when the animators
                // finish, and 300 ms later the cancelled state is applied.
                if (isStart) {
                    learningCancel.setVisibility(View.VISIBLE);
                    seekBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            centerCancelButton(view, animators, expBar);
                        }
                    }, remainingPlayTime);
                    seekBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgress(view);
                        }
                    }, remainingPlayTime + 300);
                }
                else  {
                // On the complete side the completed state is applied as soon as the remaining
                // play time has passed.
                seekBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        completeProgress(view);
                    }
                }, remainingPlayTime);
            }}

            // Shows the start state again, logs the cancel, and stores the NOT_STARTED threshold
            // through updateProgress.
            private void cancelProgress(final View view) {
                ProgressState.showStart(view, getTrick().getTrick(), TrickFragment.this);
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Cancel", Analytics.formatTrick(getTrick().getTrick()));
                updateProgress(ProgressState.NOT_STARTED.threshold);
            }

            // Shows the new state after 300 ms, logs the completion, and stores the DONE
            // threshold.
            private void completeProgress(final View view) {
                ProgressState.showAfterDelay(view, getActivity(), getTrick().getTrick(), TrickFragment.this, 300L);
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Complete", Analytics.formatTrick(getTrick().getTrick()));
                updateProgress(ProgressState.DONE.threshold);
            }

            // Snaps the animators to their 350 ms end, hides the learning text and centres the
            // cancel button in its parent. The value -1 is RelativeLayout.TRUE.
            private void centerCancelButton(final View view, final List<ValueAnimator> animators, final View expBar) {
                final View cancelButton = view.findViewById(R.id.learningCancel);
                for (final ValueAnimator valueAnimator : animators) {
                        valueAnimator.setCurrentPlayTime(350L);
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)cancelButton.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    expBar.findViewById(R.id.learningTv).setVisibility(View.GONE);
                    cancelButton.setLayoutParams(layoutParams);
                }
            }

            // Records when the touch began and hides the seek bar once tracking starts.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
               this.touchStartTime = System.currentTimeMillis();
               seekBar.setVisibility(View.GONE);

        }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newProgress = seekBar.getProgress();
                // A release within 15 ms counts as a tap. Such a tap snaps the progress to 350,
                // which completes, if the bar was right of the centre, and to 349, which cancels,
                // otherwise.
                if (System.currentTimeMillis() - this.touchStartTime < 15L) {
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Click", Long.toString(AppPrefs.getUid(getActivity())));
                    newProgress = newProgress > 350 ? 350 : 349;
                    seekBar.setProgress(newProgress);
                }else {
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Progress : Drag", Long.toString(AppPrefs.getUid(getActivity())));
                }
                // Exactly 350, the resting point, counts as the complete side.
                if (newProgress >= 350) {
                    animateProgress(backAnimators, false);
                } else if (newProgress < 350) {
                    animateProgress(forwardAnimators, true);
                }
            }
        });

            // The prove holder opens the add-media screen for this trick, logged as the icon
            // button.
            view.findViewById(R.id.proveHolder).setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(final View v) {
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add media : Type", "Icon Button");
                    Navigator.openAddMediaForTrick(getActivity(), getTrickId());
                }

            });
        expBar.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(final View v) {
                if (view == null) {
                    return;
                }
                // Tapping the experience bar advances the progress from the NOT_STARTED state.
                ProgressState.NOT_STARTED.advance(view,getActivity(),getTrick().getTrick(),TrickFragment.this);
            }
        });

        // The header's count text and arrow open the same replies screen. Only the analytics
        // section label tells them apart from the footer.
        final View header = view.findViewById(R.id.trickRepliesLayoutHeader);
        header.findViewById(R.id.trickRepliesCountText).setOnClickListener(new RepliesClickListener("Header"));
        header.findViewById(R.id.repliesMoreArrow).setOnClickListener(new RepliesClickListener("Header"));

        view.findViewById(R.id.trickRepliesLayoutFooter).setOnClickListener(new RepliesClickListener("Footer"));

        // The header's text button also opens add media, logged as "Text Button".
        final View addProve = header.findViewById(R.id.trickReplyAddButton);
        addProve.setOnClickListener((new DebouncedClickListener() {
            @Override
            public void onClicked(final View v) {
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add media : Type", "Text Button");
                Navigator.openAddMediaForTrick(getActivity(), getTrickId());
            }

        }));
    }

    /**
     * Reacts to an updated question sent back in the bundle under "COMMENT". The update is ignored
     * for other tricks, for a missing view, or when no row carries that question's id as its tag.
     */
    @Override
    public void onDataChanged(final Bundle data) {
        final Question question = data.getParcelable("COMMENT");
        final View rootView = getView();
        if (question == null || question.trickId != getTrickId() || rootView == null) {
            return;
        }
        final View questionLayout = rootView.findViewWithTag(question.id);
        if (questionLayout == null) {
            return;
        }
        // The upvote listener is rebuilt with the updated question, so later taps start from the
        // new liked state and count.
        questionLayout.findViewById(R.id.upvoteThumbAndText).setOnClickListener(new UpvoteClickListener(question, (ExplorerView) getActivity(), null, false, getTracker().label, question.trickId));
        TrickAnswersFragment.bindUpvotes(question.isUserLiked(), questionLayout, question.getLikeCount());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trick_activity, container, false);
    }

    /**
     * When the trick is loaded, the progress views are redrawn from the stored progress each time
     * the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getTrick() == null)
            return;
        ProgressState.fromProgress(getProgress()).showState(getView(), getActivity(), getTrick().getTrick(), this);
    }

    /**
     * Fills every data section in a fixed order: riders, required tricks, questions, replies, tips
     * and stat rows. A JSON error in questions or replies is caught locally, so the later sections
     * still run.
     */
    @Override
    public void onTipsReceived(final int repliesCount, final String repliesJson, final int questionCount, final String questionsJson, final int ridersCount, final String ridersJson, final Tip[] tips, final int tipsCount, final String requiredTricksJson, final String recommendedTricksJson) {
        if (getView() == null) {
            return;
        }
        final TextView usersListHeader = (TextView)getView().findViewById(R.id.usersListHeader);
        // The riders header and the empty-riders layout are mutually exclusive, chosen by
        // ridersCount.
        usersListHeader.setVisibility(ridersCount > 0 ? View.VISIBLE : View.GONE);
        final View noRidersLayout = getView().findViewById(R.id.noRidersLayout);
        noRidersLayout.setVisibility(ridersCount > 0 ? View.GONE : View.VISIBLE);
        // Both the learn button and the whole empty-riders layout start learning, logged with
        // different type labels.
        final TextView noOneTriedYetBtn = (TextView)noRidersLayout.findViewById(R.id.noOneTriedYet).findViewById(R.id.addReplyNoReplies);
        noOneTriedYetBtn.setText(R.string.learn);
        noOneTriedYetBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(final View v) {
                learnTrick("Button");
            }
        });
        noRidersLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(final View v) {
                learnTrick("Holder");
            }
        });
        // The header text and its tap target are set only when there are riders to list.
        if (ridersCount > 0) {
            usersListHeader.setText(getActivity().getResources().getQuantityString(R.plurals.ridersPlurals, ridersCount, ridersCount).toUpperCase(Locale.US));
            usersListHeader.setOnClickListener(new ShowAllClickListener("Users : Show all : Type", "Header"));
        }
        showLikes(ridersJson, ridersCount);
        loadRequiredTricks(requiredTricksJson, recommendedTricksJson);
        try {
            // A missing "object_list" leaves the questions section untouched.
            final JsonArrayWrapper questions = new JsonObjectWrapper(questionsJson).optJSONArray("object_list");
            if (questions != null) {
                final View questionsInputLayout;
                final TextView showAllQuestions;
                final ViewGroup questionsListSearch;
                final View view = getView();
                questionsInputLayout = view.findViewById(R.id.trickQuestionsLayoutHeader);
                showAllQuestions = (TextView) view.findViewById(R.id.trickQuestionsLayoutFooter);
                questionsListSearch = (ViewGroup) view.findViewById(R.id.questionsContainer);
                questionsListSearch.removeAllViews();
                // The total questionCount decides between the list and the empty state. The loaded
                // array only decides whether the "show all" footer appears.
                final boolean questionExists = questionCount > 0;
                questionsInputLayout.setVisibility(questionExists ? View.VISIBLE : View.GONE);
                showAllQuestions.setVisibility(questionCount > questions.length() ? View.VISIBLE : View.GONE);
                final DebouncedClickListener askClickListener = new DebouncedClickListener() {
                    @Override
                    public void onClicked(final View v) {
                        // The label depends on which view was tapped: the small button in the
                        // header or the empty-state layout.
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add question : Type", v.getId() == R.id.trickReplyAddButton ? "small button": "empty");
                        Navigator.openAddQuestion(getActivity(), TrickFragment.this, getTrickId());
                    }
                };
                if (questionExists) {
                    final TextView askQuestion = (TextView) questionsInputLayout.findViewById(R.id.trickReplyAddButton);
                    askQuestion.setOnClickListener(askClickListener);
                    askQuestion.setText(R.string.ask);
                    ((TextView) questionsInputLayout.findViewById(R.id.trickRepliesCountText)).setText(getActivity().getResources().getQuantityString(R.plurals.questionPlurals, questionCount, questionCount).toUpperCase(Locale.US));
                    if (questionCount > questions.length()) {
                        showAllQuestions.setText(getString(R.string.showAll, getActivity().getResources().getQuantityString(R.plurals.questionPlurals, questionCount, questionCount)));
                        showAllQuestions.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onClicked(final View v) {
                                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open questions : Type", "Footer");
                                Navigator.openTrickQuestions(getActivity(), TrickFragment.this, getTrickId(), questionCount);
                            }
                        });
                    }
                    questionsInputLayout.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onClicked(final View v) {
                            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open questions : Type", "Header");
                            Navigator.openTrickQuestions(getActivity(), TrickFragment.this, getTrickId(), questionCount);
                        }
                    });
                    // Each question is built into a newly inflated row, tagged with its id for
                    // onDataChanged.
                    for (int i = 0; i < questions.length(); i++) {
                        final Comment question = Comment.fromJson(questions.getJSONObject(i));
                        questionsListSearch.addView(createQuestionView(question, questionsListSearch, null, this, getTrickId(), false));
                    }
                }else {
                    // With no questions, the shared empty-state layout is filled with question
                    // texts and a question icon, and tapping it opens the ask screen.
                    view.findViewById(R.id.trickQuestionsLayoutHeader).setVisibility(View.GONE);
                    final View noQuestionslayout = view.findViewById(R.id.noQuestionsLayout);
                    noQuestionslayout.setVisibility(View.VISIBLE);
                    ((TextView)noQuestionslayout.findViewById(R.id.noRepliesTitle)).setText(R.string.noQuestionsYet);
                    ((TextView)noQuestionslayout.findViewById(R.id.addReplyNoReplies)).setText(R.string.ask);
                    ((ImageView)noQuestionslayout.findViewById(R.id.noRepliesScull)).setImageResource(R.drawable.question);
                    ((TextView)noQuestionslayout.findViewById(R.id.noRepliesText)).setText(R.string.askForHelp);
                    noQuestionslayout.setOnClickListener(askClickListener);
                }
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        final View repliesLayoutHeader = getView().findViewById(R.id.trickRepliesLayoutHeader);
        final TextView showAllReplies = (TextView)getView().findViewById(R.id.trickRepliesLayoutFooter);
        // The header shows only when there are replies. The footer link shows only for more than
        // 9, the grid's capacity.
        repliesLayoutHeader.setVisibility(repliesCount != 0 ? View.VISIBLE : View.GONE);
        showAllReplies.setVisibility(repliesCount > 9 ? View.VISIBLE : View.GONE);
        final TextView title = (TextView)repliesLayoutHeader.findViewById(R.id.trickRepliesCountText);
        if (repliesCount > 9) {
            showAllReplies.setText(getString(R.string.showAll, getActivity().getResources().getQuantityString(R.plurals.replyGenitivePlurals, repliesCount, repliesCount)));
        }
        if (title != null) {
            title.setText(repliesCount != 0 ? getActivity().getResources().getQuantityString(R.plurals.replyPlurals, repliesCount, repliesCount).toUpperCase(Locale.US) : "");
            // A blank replies JSON skips the grid entirely.
            if (!"".equals(repliesJson)) {
                try {
                    final JsonArrayWrapper replies = new JsonObjectWrapper(repliesJson).optJSONArray("object_list");
                    if (replies != null) {
                        final View view = getView();
                        if (view != null) {
                            final TableLayout grid = (TableLayout)view.findViewById(R.id.repliesGridView);
                            if (grid != null) {
                                // Up to nine replies, laid out in three rows of three
                                final List<Explorable> items = new ArrayList<Explorable>(9);
                                // At most nine replies are turned into items. For example, 14
                                // replies give 9 items.
                                TrickRepliesFragment.addRepliesFrom(items, replies, AppUtils.getScreenSize(getActivity()), replies.length() <= 9 ? replies.length() : 9);
                                final ReplicaAdapter adapter = new ReplicaAdapter(items, this, Analytics.describeTrick(getTrickId()));
                                TableRow row = (TableRow)grid.findViewById(R.id.replyRow1);
                                row.removeAllViews();
                                // Items 0–2 go in row 1, items 3–5 in row 2 and items 6–8 in row
                                // 3. Moving to rows 2 and 3 clears them and shows the separator
                                // above. For example, 5 items fill row 1 and two cells of row 2,
                                // and only the first separator shows.
                                for (int i = 0; i < items.size(); i++) {
                                    if (i == 3) {
                                        row = (TableRow)grid.findViewById(R.id.replyRow2);
                                        row.removeAllViews();
                                        grid.findViewById(R.id.repliesLine1).setVisibility(View.VISIBLE);
                                    } else if (i == 6) {
                                        row = (TableRow)grid.findViewById(R.id.replyRow3);
                                        row.removeAllViews();
                                        grid.findViewById(R.id.repliesLine2).setVisibility(View.VISIBLE);
                                    }
                                    final View replicaRoot = adapter.getView(i, null, row);
                                    ((TableRow.LayoutParams) replicaRoot.getLayoutParams()).rightMargin = (int) getActivity().getResources().getDimension(R.dimen.repliesTableMargin);
                                    row.addView(replicaRoot);
                                }
                                // If no reply could be turned into an item, the grid is hidden and
                                // the empty layout is shown, and tapping it opens add media.
                                if (items.size() == 0) {
                                    view.findViewById(R.id.trickRepliesLayout).setVisibility(View.GONE);
                                    final View noReplies = view.findViewById(R.id.noRepliesLayout);
                                    noReplies.setVisibility(View.VISIBLE);
                                    noReplies.setOnClickListener(new DebouncedClickListener() {
                                        @Override
                                        public void onClicked(final View v) {
                                            Navigator.openAddMediaForTrick(getActivity(), getTrickId());
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        final View tipsLayout = getView().findViewById(R.id.trickTipsLayout);
        // getTrick() must be non-null here, because getName() is called on it. Passing a non-null
        // trick also makes the tip cards show authors and enables the add button.
        populateTips(this, getTrickId(), tipsCount, getTrick(), tips, tipsLayout, (ViewGroup)tipsLayout.findViewById(R.id.trickTipsLinear), (TextView)tipsLayout.findViewById(R.id.trickRepliesCountText), tipsLayout.findViewById(R.id.trickTipsLayoutHeader), (TextView)tipsLayout.findViewById(R.id.trickTipsLayoutFooter), getTrick().getName());
        final View options = getView().findViewById(R.id.trickOptionsRow);
        // Each stat row shows its count and scrolls to its matching section when tapped.
        setStatRow(options.findViewById(R.id.learningOverall), R.plurals.ridersNoCountPlurals, ridersCount);
        setStatRow(options.findViewById(R.id.tipsOverall), R.plurals.tipsNoCountPlurals, tipsCount);
        setStatRow(options.findViewById(R.id.repliesOverall), R.plurals.replyNoCountPlurals, repliesCount);
        setStatRow(options.findViewById(R.id.questionsOverall), R.plurals.questionNoCountPlurals, questionCount);
    }

    /**
     * Opens the replies screen for this trick. section records whether the header or the footer
     * was tapped.
     */
    private class RepliesClickListener extends DebouncedClickListener {
        private final String section;
        public RepliesClickListener(final String section) {
            this.section = section;
        }

        @Override
        public void onClicked(final View v) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open replies", getTrickTag());
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open replies : Type", section);
            Navigator.openAddTrick(getActivity(), getTrick().getName(), getTrickId(), TrickFragment.this);
        }
    }

    /**
     * The constructor takes the category before the action. Both events are logged before the
     * trick's riders list opens.
     */
    private class ShowAllClickListener extends DebouncedClickListener {
        private final String action;
        private final String category;

        ShowAllClickListener(final String category, final String action) {
            this.category = category;
            this.action = action;
        }

        @Override
        public void onClicked(final View v) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Users : Show all", "");
            Analytics.trackEvent(AnalyticsCategory.TRICKS, category, action);
            Navigator.openTrickRiders(getActivity(), getTrickId(), TrickFragment.this, getTrickId(), getTrick().getName());
        }
    }

    /**
     * Progress changes from the progress views are stored through setProgress.
     */
    @Override
    public void updateProgress(final int newProgress) {
        setProgress(newProgress);
    }
}
