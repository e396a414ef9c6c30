/*
 * Binds trick rows for a list adapter and keeps a map of per-trick counts fetched in the
 * background. The constructor picks an id from the fragment arguments, restores any saved count
 * JSON, registers a local broadcast receiver and starts TrickInfoService for that id. When a
 * broadcast for the same id arrives, its JSON is stored, parsed into the map and the list is
 * refreshed. bindTrick tallies subtrick progress and passes it to populateTrickView, which styles
 * plain trick rows and premium hub rows differently. saveState hands the raw JSON back for the
 * next construction, and unregisterReceiver undoes the registration made in the constructor.
 */
package app.tricks;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.TrickInfoService;
import com.obretia.ride_allinone.model.JsonArrayWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.databinding.font.SubTrick;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.prefs.AppUtils;
import app.trick.DifficultyLevel;
import app.trick.ProgressState;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.TrickRepository;

/**
 * Base adapter that binds trick item views and keeps the per-trick counts
 * delivered by {@link TrickInfoService}.
 */
public abstract class BaseTrickAdapter extends BaseAdapter {
    /**
     * Maps a trick id to its "user_count" value; entries are only added or overwritten, never
     * cleared, so ids missing from a newer payload keep their earlier count.
     */
    private final Map<Long, Long> commentCounts = new HashMap<>();
    private final boolean isSport;
    private BroadcastReceiver commentReceiver;
    /**
     * Raw JSON text last received or restored, kept so saveState can persist it without
     * re-serialising the map.
     */
    private String commentCountsJson;
    /**
     * Id sent to the service and used to filter broadcasts; 0 means no id, so no service request
     * is made and every broadcast is ignored.
     */
    private long trickId;

    public BaseTrickAdapter(Bundle savedInstanceState, Fragment fragment, boolean isSport) {
        this.isSport = isSport;
        this.commentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a "trickID" extra reads as 0, and the trickId != 0 check
                // keeps such broadcasts from matching an unresolved id.
                if (intent.getLongExtra("trickID", 0) == trickId && trickId != 0) {
                    commentCountsJson = intent.getStringExtra("com.obretia.ride_allinone.comment-trick-count");
                    parseCommentCounts();
                }
            }
        };

        // The same flag chooses the argument key: "sportID" when isSport is true, otherwise
        // "categoryID"; a missing key gives 0.
        trickId = fragment.getArguments().getLong(isSport ? "sportID" : "categoryID", 0);

        if (fragment.getArguments().getBoolean("IS_HUB")) {
            try {
                // In hub mode the id is replaced by the hub category's id; if the lookup throws,
                // the id becomes 0, which disables fetching and broadcast handling.
                trickId = TrickRepository.findHubCategory(trickId).getId();
            } catch (RidersException e) {
                trickId = 0;
                e.printStackTrace();
            }
        }

        // Restores counts saved before recreation, so rows can show them before the service
        // answers again.
        if (savedInstanceState != null) {
            commentCountsJson = savedInstanceState.getString("com.obretia.ride_allinone.comment-trick-count");
            parseCommentCounts();
        }

        // Registering here means every constructed adapter needs a matching unregisterReceiver
        // call.
        registerReceiver(fragment);
    }

    /**
     * Check {@link #populateTrickView}
     */
    public void bindTrick(View convertView, TrickTranslation trickTranslation, Fragment fragment) {
        List<SubTrick> foundTricks = trickTranslation.getTrick().getSubTricks();
        // A null subtrick list is treated as empty, giving zero subtricks and zero progress
        // counts.
        List<Trick> subTricks = new ArrayList<>(foundTricks == null ? 0 : foundTricks.size());
        if (foundTricks != null) {
            for (SubTrick foundTrick : foundTricks) {
                subTricks.add(foundTrick.getTrick());
            }
        }

        int internelTricks = subTricks.size();
        // Tricks with no entry in the map show a count of 0.
        Long commentCount = getCommentCounts().containsKey(trickTranslation.getTrickId()) ? getCommentCounts().get(trickTranslation.getTrickId()) : 0;

        int trickDoneCount = 0;
        int trickInProgressCount = 0;

        // Only DONE and LEARNING are tallied; e.g. subtricks in states DONE, LEARNING and any
        // other state give one done and one in progress.
        for (Trick trick : subTricks) {
            ProgressState trickProgress = ProgressState.fromTrick(trick);

            if (trickProgress == ProgressState.DONE) {
                trickDoneCount++;
            } else if (trickProgress == ProgressState.LEARNING) {
                trickInProgressCount++;
            }
        }

        populateTrickView(fragment.getActivity(), convertView, trickTranslation, internelTricks, trickDoneCount, trickInProgressCount, commentCount);
    }

    /**
     * Row views may be recycled by the list, so each branch sets visibility, colours and images
     * explicitly instead of relying on layout defaults.
     */
    private static void populateTrickView(Context context, View view, TrickTranslation trick, int internalTricksCount, int difficultyLevelSolved, int trickInProgress, long commentCount) {
        Trick basicTrick = trick.getTrick();

        view.findViewById(R.id.trickItemTrickLayout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.trickItemCategoryName).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.trickItemName)).setText(trick.getName());

        //Summary
        TextView trickSummary = ((TextView) view.findViewById(R.id.trickItemDescription));
        if (trick.getSummary() == null || trick.getSummary().isEmpty()) {
            trickSummary.setVisibility(View.GONE);
        } else {
            trickSummary.setVisibility(View.VISIBLE);
            trickSummary.setText(trick.getSummary());
        }

        String trickLevelName = basicTrick.getName();

        View trickItemDone = view.findViewById(R.id.trickItemDone);
        ImageView trickItemDifficultyIcon = (ImageView) view.findViewById(R.id.trickItemDifficultyIcon);
        View trickItemDelimiter = view.findViewById(R.id.trickItemDelimiter);
        ImageView trickItemRidersIcon = (ImageView) view.findViewById(R.id.trickItemRidersIcon);
        TextView trickItemRiders = (TextView) view.findViewById(R.id.trickItemRiders);
        TextView trickItemHubTricks = (TextView) view.findViewById(R.id.trickItemHubTricks);
        TextView trickItemProgress = (TextView) view.findViewById(R.id.trickItemProgress);

        // Non-premium rows are styled as a single trick with a count; premium rows as a hub
        // summarising its subtricks.
        if (!basicTrick.getPremium()) {
            // Trick
            ProgressState trickProgress = ProgressState.fromTrick(basicTrick);

            trickItemRiders.setVisibility(View.VISIBLE);
            trickItemRidersIcon.setVisibility(View.VISIBLE);
            trickItemRiders.setText(((Long) commentCount).toString());

            trickItemHubTricks.setVisibility(View.GONE);

            if (trickProgress == ProgressState.DONE) {
                // The background colour comes from DifficultyLevel looked up by the underlying
                // trick's name as a key.
                view.setBackgroundColor(AppUtils.getColorCompat(context, DifficultyLevel.fromKey(trickLevelName).colorRes));
                trickItemDone.setVisibility(View.VISIBLE);
                trickSummary.setTextColor(AppUtils.getColorCompat(context, R.color.white));
                trickItemDifficultyIcon.setVisibility(View.GONE);
                trickItemDelimiter.setVisibility(View.GONE);
                trickItemRiders.setTextColor(AppUtils.getColorCompat(context, R.color.white));
                trickItemRidersIcon.setImageResource(R.drawable.trick_rider);
                trickItemProgress.setVisibility(View.GONE);
            } else {
                view.setBackgroundColor(AppUtils.getColorCompat(context, R.color.profileTricksItemBackground));
                trickItemDone.setVisibility(View.GONE);
                trickSummary.setTextColor(AppUtils.getColorCompat(context, R.color.profileBioGreyText));
                trickItemDifficultyIcon.setVisibility(View.VISIBLE);
                trickItemDifficultyIcon.setImageResource(DifficultyLevel.fromKey(trickLevelName).iconRes);
                trickItemDelimiter.setVisibility(View.VISIBLE);
                trickItemRiders.setTextColor(AppUtils.getColorCompat(context, R.color.profileBioGreyText));
                trickItemRidersIcon.setImageResource(R.drawable.trick_rider_grey);

                if (trickProgress == ProgressState.LEARNING) {
                    trickItemProgress.setVisibility(View.VISIBLE);
                    trickItemProgress.setText(context.getString(R.string.inProgress));
                } else {
                    // Rows not in progress still show the progress view, but with the
                    // R.string.empty text, overwriting text left by an earlier binding.
                    trickItemProgress.setVisibility(View.VISIBLE);
                    trickItemProgress.setText(context.getString(R.string.empty));
                }
            }
        } else {
            // Hub trick
            // If all subtricks are learned highlight outer trick as learned too
            view.setBackgroundColor(AppUtils.getColorCompat(context, internalTricksCount == difficultyLevelSolved ? DifficultyLevel.fromTrickInfo(basicTrick).colorRes : R.color.profileTricksItemBackground));
            // A hub counts as fully learned when done equals the subtrick count; a hub with zero
            // subtricks also matches (0 == 0).
            trickItemDone.setVisibility(internalTricksCount == difficultyLevelSolved ? View.VISIBLE : View.GONE);
            trickSummary.setTextColor(AppUtils.getColorCompat(context, internalTricksCount == difficultyLevelSolved ? R.color.white : R.color.profileBioGreyText));
            trickItemDifficultyIcon.setVisibility(internalTricksCount == difficultyLevelSolved ? View.GONE : View.VISIBLE);
            trickItemDifficultyIcon.setImageResource(R.drawable.gradient_icon);
            // Clears any colour filter on the gradient drawable so it is drawn without tint.
            trickItemDifficultyIcon.getDrawable().clearColorFilter();
            trickItemDelimiter.setVisibility(internalTricksCount == difficultyLevelSolved ? View.GONE : View.VISIBLE);
            trickItemRiders.setVisibility(View.GONE);
            trickItemRidersIcon.setVisibility(View.GONE);
            trickItemHubTricks.setVisibility(View.VISIBLE);
            trickItemHubTricks.setText(context.getResources().getQuantityString(R.plurals.tricksCountPlurals, internalTricksCount, internalTricksCount));
            trickItemHubTricks.setTextColor(AppUtils.getColorCompat(context, internalTricksCount == difficultyLevelSolved ? R.color.white : R.color.profileBioGreyText));

            // E.g. 2 learned and 1 in progress out of 5 produce "2 " plus the learned label, three
            // spaces, then "1 " plus the in-progress label.
            if (difficultyLevelSolved > 0 || trickInProgress > 0) {
                if (internalTricksCount == difficultyLevelSolved) {
                    // Don't show all-done progress
                    trickItemProgress.setVisibility(View.GONE);
                } else {
                    trickItemProgress.setVisibility(View.VISIBLE);
                    StringBuilder sb = new StringBuilder();

                    if (difficultyLevelSolved > 0) {
                        sb.append(difficultyLevelSolved).append(' ').append(context.getString(R.string.trickLearned));
                    }

                    if (difficultyLevelSolved > 0 && trickInProgress > 0) {
                        sb.append("   ");
                    }

                    if (trickInProgress > 0) {
                        sb.append(trickInProgress).append(' ').append(context.getString(R.string.inProgress));
                    }

                    ((TextView) view.findViewById(R.id.trickItemProgress)).setText(sb.toString());
                }
            } else {
                trickItemProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-object entries are skipped and missing fields read as 0 through optLong; the list is
     * refreshed only after the whole array is read, and a JSONException skips the refresh.
     */
    private void parseCommentCounts() {
        if (commentCountsJson != null) {
            try {
                JsonArrayWrapper jCommentCounts = new JsonArrayWrapper(commentCountsJson);

                for (int i = 0; i < jCommentCounts.length(); i++) {
                    JSONObject jCommentCount = jCommentCounts.optJSONObject(i);

                    if (jCommentCount != null) {
                        commentCounts.put(jCommentCount.optLong("id"), jCommentCount.optLong("user_count"));
                    }
                }
                notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so subclasses see later broadcast updates.
     */
    protected Map<Long, Long> getCommentCounts() {
        return commentCounts;
    }

    public void unregisterReceiver(Fragment fragment) {
        LocalBroadcastManager.getInstance(fragment.getActivity()).unregisterReceiver(commentReceiver);
    }

    public void registerReceiver(Fragment fragment) {
        Activity activity = fragment.getActivity();

        if (activity != null) {
            // Filters on the same action string used as the extra key in onReceive and saveState.
            LocalBroadcastManager.getInstance(activity).registerReceiver(commentReceiver, new IntentFilter("com.obretia.ride_allinone.comment-trick-count"));

            // The request only goes out for a nonzero id; the service's answer comes back through
            // the receiver registered just above.
            if (trickId != 0) {
                activity.startService(new Intent(activity, TrickInfoService.class)
                        .putExtra("trickID", (long)trickId)
                        .putExtra("IS_CATEGORY", true)
                        .putExtra("IS_SPORT", isSport));
            }
        }
    }

    /**
     * Writes under the same key the constructor reads from savedInstanceState; a null value
     * round-trips to no restored counts.
     */
    public void saveState(Bundle bundle) {
        bundle.putString("com.obretia.ride_allinone.comment-trick-count", commentCountsJson);
    }
}
