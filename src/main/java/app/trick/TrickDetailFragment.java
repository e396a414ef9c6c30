/*
 * Shows one trick's detail screen: it looks up a trick translation by the "trickID" argument,
 * themes the header by difficulty and lists either the tricks required before it or the ones
 * recommended after it. onViewCreated loads the trick and builds a stats receiver,
 * onActivityCreated binds the header, onResume registers the receiver, starts the info service,
 * restores progress and rebuilds the list, and onPause unregisters the receiver. The fields
 * progress, requiredTricks and recommendedTricks are shared by these steps and saved across
 * recreation. A progress below 100 selects the required list and 100 or more selects the
 * recommended one, so setProgress rebuilds the list after reporting the new value to the update
 * service.
 */
package app.trick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.TrickInfoService;
import com.obretia.ride_allinone.controller.service.UserProgressUpdateService;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Tip;

import addmedia.BaseFragment;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.databinding.font.Progress;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.TrickRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class TrickDetailFragment extends BaseFragment implements TipsListener {

    /**
     * Indexed by the level from progressToLevel, so showProgressIcon reads index 2 for a trick in
     * progress and index 4 for a done trick.
     */
    private static final int[] progressIcons = new int[]{
            R.drawable.white_progress_1,
            R.drawable.white_progress_2,
            R.drawable.white_progress_3,
            R.drawable.white_progress_4,
            R.drawable.white_progress_5
    };

    /**
     * Percent taken from the first Progress entry or from the saved bundle; values of 100 and
     * above count as done in loadRequiredTricks.
     */
    private int progress;
    private BroadcastReceiver statsReceiver;

    private TrickTranslation trick;
    private Bundle savedState;


    /**
     * Set by loadTrick from the trick's difficulty and used by bindHeader for the header
     * background.
     */
    private DifficultyLevel progressTheme;
    private String trickTag;
    /**
     * Raw JSON strings holding an "object_list" array of objects with a "trick_id"; kept so
     * setProgress can rebuild the list and onSaveInstanceState can save them.
     */
    private String requiredTricks;
    private String recommendedTricks;


    /**
     * The receiver captures the view, trick ID and listener, drops intents for other tricks, and
     * passes the extras on by position; an intent without a "trickID" extra reads as 0.
     */
    public static BroadcastReceiver createStatsReceiver(final View v, final long trickID, final TipsListener listener) {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;

                long trickIDIntent = intent.getLongExtra("trickID", 0);
                // A receiver built with a null view ignores every intent.
                if (v == null || trickID != trickIDIntent)
                    return;

                // getParcelableArrayExtra returns Parcelable[], which cannot be cast to Tip[] as a
                // whole, so each element is cast in turn; a missing array becomes an empty Tip[]
                // rather than null.
                Parcelable[] arr = intent.getParcelableArrayExtra("TIPS");
                Tip[] tips = new Tip[arr == null ? 0 : arr.length];
                if (arr != null) {
                    for (int i = 0; i < arr.length; i++) {
                        tips[i] = (Tip) arr[i];
                    }
                }
                // Missing int extras arrive as 0 and missing string extras as null.
                listener.onTipsReceived(intent.getIntExtra("TRICK_REPLIES_COUNT", 0),
                        intent.getStringExtra("TRICK_POPULAR_REPLIES"),
                        intent.getIntExtra("TRICK_COMMENTS_COUNT", 0),
                        intent.getStringExtra("TRICK_RECENT_COMMENTS"),
                        intent.getIntExtra("TRICK_USERS_COUNT", 0),
                        intent.getStringExtra("TRICK_USERS"),
                        tips,
                        intent.getIntExtra("TIP_COUNT", 0),
                        intent.getStringExtra("TRICK_REQUIRED_TRICKS"),
                        intent.getStringExtra("TRICK_REQCOMMENDED_TRICKS"));
            }
        };
    }

    /**
     * Needs a created view and a loaded trick and theme; onActivityCreated calls it only when
     * loadTrick succeeded.
     */
    protected void bindHeader(Bundle savedInstanceState) {
        View mainView = getView();
        mainView.findViewById(R.id.trickDetails).setBackgroundResource(progressTheme.drawableRes);

        TextView trickName = (TextView) mainView.findViewById(R.id.trickName);
        // Locale.US keeps the upper-casing independent of the device language.
        trickName.setText(trick.getName().toUpperCase(Locale.US));

        ImageView thumb = (ImageView) mainView.findViewById(R.id.trickVideoThumb);

    }

    // Maps a progress percent to an icon index; returns defaultS when the trick is not started.
    private static int progressToLevel(int defaultS, int progress) {
        // A percent strictly between the NOT_STARTED and DONE thresholds gives 2, a percent
        // exactly at DONE gives 4, and any other value returns defaultS unchanged.
        if (progress > ProgressState.NOT_STARTED.threshold && progress < ProgressState.DONE.threshold) {
            defaultS = 2;
        } else if (progress == ProgressState.DONE.threshold) {
            defaultS = 4;
        }
        return defaultS;
    }

    /**
     * Also stores both strings so later calls from setProgress and onResume can rebuild the list.
     */
    protected void loadRequiredTricks(String requiredTricks, String recommendedTricks) {
        this.requiredTricks = requiredTricks;
        this.recommendedTricks = recommendedTricks;

        boolean isNotDoneTrick = getProgress() < 100;
        // && binds tighter than ||, so the heading is hidden when the list needed for the current
        // progress is null: for example progress 40 with no required list, or progress 100 with no
        // recommended list.
        if (this.requiredTricks == null && isNotDoneTrick || this.recommendedTricks == null && !isNotDoneTrick) {
            final View v = getView();
            if (v == null)
                return;
            v.findViewById(R.id.requiredTv).setVisibility(View.GONE);
            return;
        }

        ArrayList<Long> trickIDs = new ArrayList<>();
        try {
            JsonObjectWrapper obj = new JsonObjectWrapper(isNotDoneTrick ? this.requiredTricks : this.recommendedTricks);
            JsonArrayWrapper arr = obj.optJSONArray("object_list");

            // A missing "object_list" yields no IDs; a parse error is logged and keeps the IDs
            // read before it, so the list may be partial.
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JsonObjectWrapper jsonObj = arr.getJSONObject(i);
                long trickID = jsonObj.optLong("trick_id");

                trickIDs.add(trickID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView requiredTv = (TextView) getView().findViewById(R.id.requiredTv);
        if (requiredTv != null) {

            // Hides the heading and clears old rows first, so repeated calls do not stack
            // duplicate rows.
            requiredTv.setVisibility(View.GONE);
            ((ViewGroup) getView().findViewById(R.id.requiredLv)).removeAllViews();
            if (trickIDs.size() > 0) {
                requiredTv.setVisibility(View.VISIBLE);
                // A trick not yet done with two or more IDs gets the plural heading and with one
                // ID the singular one; a done trick always gets nowTry, whatever the count.
                requiredTv.setText(getString(isNotDoneTrick ? (trickIDs.size() > 1 ? R.string.required_pl :
                        R.string.required_sin) : R.string.nowTry).toUpperCase(Locale.US));

                // Without pro the heading shows a lock and opens the purchase screen when tapped,
                // and no rows are added.
                if(!AppPrefs.hasPro(requiredTv.getContext())){
                    requiredTv.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_lock_pro, 0);

                    requiredTv.setClickable(true);
                    requiredTv.setFocusable(true);
                    requiredTv.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onClicked(View v) {
                            Navigator.openPurchasePro(v.getContext());
                        }
                    });

                    return;
                }

                // index counts only tricks that were found, so lastItem is true only when every ID
                // resolved.
                int index = 0;
                for (long trickID : trickIDs) {
                    try {
                        final Trick reqTrick = TrickRepository.getTrick(trickID);
                        index++;
                        addRequiredItem(reqTrick, index == trickIDs.size(), isNotDoneTrick);
                    } catch (RidersException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Builds one row with the trick's plain progress icon and upper-cased name; a tap logs three
     * analytics events and opens that trick's page, marked as Required or Recommended. If the name
     * lookup fails, the not-found message is shown instead.
     */
    protected void addRequiredItem(final Trick trick, boolean lastItem, final boolean isRequired) {
        try {
            final String trickName = TrickRepository.getTrickName(trick.getId(), getActivity());
            View v = getView();
            if (v != null) {
                ViewGroup trickContainer = (ViewGroup) v.findViewById(R.id.requiredLv);
                // Inflating with the parent but attachToRoot false gives the row layout params
                // from the container, which the margin code below casts to
                // LinearLayout.LayoutParams.
                View requiredItem = LayoutInflater.from(v.getContext()).inflate(R.layout.required_item,
                        trickContainer, false);

                ImageView reqItemProgress = (ImageView) requiredItem.findViewById(R.id.reqItemProgress);
                showProgressIcon(reqItemProgress, trick.getProgresses(), trick.getName(),
                        false);
                ((TextView) requiredItem.findViewById(R.id.requiredName)).setText(trickName.toUpperCase(Locale.US));
                requiredItem.findViewById(R.id.requiredLayout).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        String trickTag = Analytics.formatTrick(trick);
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Open trick", trickTag);
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, isRequired ? "Open required trick : From" : "Open recommended trick : From", tagOf(TrickDetailFragment.this));
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, isRequired ? "Open required trick" : "Open recommended trick", trickTag);

                        Navigator.openTrickPage(getActivity(), trickName, trick.getId(), TrickDetailFragment.this,
                                isRequired ? "Required" : "Recommended");
                    }
                });

                trickContainer.addView(requiredItem);

                // Every row except the last gets a bottom margin, so there is no gap after the
                // final row.
                if (!lastItem) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) requiredItem.getLayoutParams();
                    params.bottomMargin = (int) getActivity().getResources().getDimension(R.dimen.repliesTableMargin);
                }

                v.findViewById(R.id.requiredTv).setVisibility(View.VISIBLE);
            }
        } catch (RidersException re) {
            AppUtils.showTrickNotFound(getActivity());
            re.printStackTrace();
        }
    }

    /**
     * Hides the view first, so it stays gone for a null or empty list, for an unstarted trick, or
     * for an unknown difficulty key; only the first Progress entry is used.
     */
    public static void showProgressIcon(ImageView imageView, List<Progress> progressResponses, String difficultyKey, boolean isDifficultyTheme) {
        imageView.setVisibility(View.GONE);
        if (progressResponses == null || progressResponses.size() <= 0)
            return;
        // progressToLevel only ever produces 2 or 4, so getting this value back means there is no
        // level to show.
        int user_mark = 110;
        int progress = progressToLevel(user_mark, progressResponses.get(0).getPercent());
        if (progress != user_mark) {
            if (isDifficultyTheme) {
                DifficultyLevel theme = DifficultyLevel.fromKey(difficultyKey);

                if (theme != null) {
                    // Difficulty drawables use the same indices as progressIcons.
                    imageView.setImageResource(theme.progressDrawables[progress]);
                    imageView.setVisibility(View.VISIBLE);
                }
            } else {
                imageView.setImageResource(TrickDetailFragment.progressIcons[progress]);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A failed lookup goes back, shows an error toast and leaves trick null, which
     * onActivityCreated, onResume and onViewCreated check before doing anything else.
     */
    private void loadTrick() {
        try {
            Bundle args = getArguments();
            // A missing argument reads as ID 0.
            long trickID = args.getLong("trickID", 0);

            trick = TrickRepository.getTranslation(trickID, getActivity());
        } catch (RidersException re) {
            getActivity().onBackPressed();
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        trickTag = Analytics.formatTrick(trick.getTrick());

        // Counted each time the view is created, including after recreation.
        AppPrefs.incrementRatingTrickViews(getActivity());

        progressTheme = DifficultyLevel.fromTrickInfo(trick.getTrick());

    }

    /**
     * The repository percent is read first and a saved bundle overrides it; if the lookup fails,
     * progress keeps its current value.
     */
    private void restoreProgress(TrickTranslation trick, Bundle savedInstanceState, View v) {

        try {
            Trick trickDetails = TrickRepository.getTrick(trick.getTrickId());
            List<Progress> progressResponses = trickDetails.getProgresses();

            if (progressResponses != null && progressResponses.size() > 0) {
                progress = progressResponses.get(0).getPercent();
            }
            if (savedInstanceState != null) {
                // getInt returns 0 when the key is absent from the bundle.
                progress = savedInstanceState.getInt("TRICK_PROGRESS");
            }

        } catch (RidersException re) {
            re.printStackTrace();
        }
    }

    /**
     * The stats receiver created in onViewCreated matches on the same "trickID" extra.
     */
    public static void startTrickInfoService(FragmentActivity context, long id) {
        Intent intent = new Intent(context, TrickInfoService.class);
        intent.putExtra("trickID", id);
        context.startService(intent);
    }

    protected int getProgress() {
        return progress;
    }

    protected String getTrickTag() {
        return trickTag;
    }

    protected TrickTranslation getTrick() {
        return trick;
    }

    /**
     * Crossing 100 switches which list is shown: going from 60 to 100 changes the heading to
     * nowTry and reads recommendedTricks.
     */
    protected void setProgress(int progress) {
        this.progress = progress;

        // Runs before the view check, so the change is reported even when no view exists.
        saveProgress(progress, getActivity());

        View v = getView();
        if (v == null)
            return;

        TextView requiredTv =  v.findViewById(R.id.requiredTv);

        if (requiredTv != null) {
            loadRequiredTricks(requiredTricks, recommendedTricks);
        }
    }

    /**
     * A null context, as when the fragment is detached, skips both the analytics events and the
     * service start.
     */
    private void saveProgress(int progress, Context context) {
        if(context == null)
            return;

        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Set progress " + progress, trickTag);
        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Set progress" + " : Screen " + progress, getTracker().label);

        context.startService(new Intent(context, UserProgressUpdateService.class).putExtra(
                "progress", progress).putExtra("TRICK_ID", getTrickId()));
    }

    private void initViews(View mainView) {

    }

    private void initListeners(View mainView) {

    }

    /**
     * Needs loadTrick to have succeeded; the lifecycle callers check for a null trick first.
     */
    protected long getTrickId() {
        return this.trick.getTrick().getId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so that onResume can restore progress and the trick lists on the first resume after
        // recreation.
        this.savedState = savedInstanceState;
        if (trick == null)
            return;
        View mainView = getView();

        initViews(mainView);
        initListeners(mainView);
        bindHeader(savedInstanceState);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statsReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (trick == null)
            return;

        // Broadcasts sent while paused are missed, so the info service is started again on every
        // resume to refresh the data.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statsReceiver, new IntentFilter("com.obretia.ride_allinone.comment-trick-count"));

        startTrickInfoService(getActivity(), getTrickId());
        restoreProgress(getTrick(), savedState, getView());

        // Saved lists replace the fields only on the first resume after recreation; clearing
        // savedState lets later resumes keep values changed since then.
        if (savedState != null) {
            this.recommendedTricks = savedState.getString("TRICK_REQCOMMENDED_TRICKS");
            this.requiredTricks = savedState.getString("TRICK_REQUIRED_TRICKS");
            savedState = null;
        }
        loadRequiredTricks(this.requiredTricks, this.recommendedTricks);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved so restoreProgress and onResume can rebuild the same state after recreation; null
        // lists are stored as null.
        savedInstanceState.putInt("TRICK_PROGRESS", progress);
        savedInstanceState.putString("TRICK_REQUIRED_TRICKS", requiredTricks);
        savedInstanceState.putString("TRICK_REQCOMMENDED_TRICKS", recommendedTricks);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reloaded on every new view, so the trick and theme follow the current "trickID"
        // argument.
        loadTrick();
        if (trick == null)
            return;

        // Built once per view, so the receiver holds the current view rather than one from an
        // earlier view.
        statsReceiver = createStatsReceiver(view, getTrickId(), this);
    }

    @Override
    public void onTipsReceived(int commentsCount, String recentComments, int subscribersCount, String subscribers, int videosCount, String popularVideos, Tip[] tricksTips, int tipCount, String requiredTricks, String recommendedTricks) {

    }

    /**
     * Returns the analytics tag set by loadTrick, or null if no trick has been loaded.
     */
    static String tagOf(TrickDetailFragment fragment) {
        return fragment.trickTag;
    }
}
