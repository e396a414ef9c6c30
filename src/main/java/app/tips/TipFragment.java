/*
 * Shows a single trick tip: its author, the trick title, a like/dislike summary, numbered steps,
 * an optional first video and helpful/not-helpful buttons. The tip arrives as a parcelable
 * argument. Each onResume starts a fetch service and registers a local receiver, and a broadcast
 * carrying the same tip replaces the field and rebinds the existing view. A vote starts the like
 * service and sets voted, which is kept across recreation. The author gets an options dialog built
 * from TipAction; its delete reply comes back through showResult, which on success calls
 * removeById on the host activity and leaves the screen. Everyone else gets share directly.
 */
package app.tips;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import addmedia.BaseFragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import requests.ApiUrls;
import requests.ResponseType;

import app.databinding.font.TrickTranslation;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.PictureUtils;
import app.prefs.TextFormatter;

import app.progress.ExplorerView;

import app.trick.DifficultyLevel;

import com.obretia.ride_allinone.controller.BaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.TrickTipGetService;
import com.obretia.ride_allinone.controller.service.TrickTipLikeService;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Step;
import com.obretia.ride_allinone.model.Tip;
import com.obretia.ride_allinone.model.TipVideo;

import dialogs.AlertDialogFragment;
import dialogs.AlertListener;
import dialogs.ListDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.TrickRepository;

public class TipFragment extends BaseFragment {
    /**
     * Set from arguments in onCreate and replaced by matching broadcasts; bindView dereferences it
     * and its user without checks, so the TIP argument is required.
     */
    private Tip tip;
    /**
     * True once a vote button is tapped in this fragment; saved under "VOTED" so the thank-you
     * state survives recreation.
     */
    private boolean voted;
    /**
     * Registered only between onResume and onPause, so updates arriving while paused are not
     * applied.
     */
    private BroadcastReceiver tipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Tip tip = intent.getParcelableExtra("TIP");
            // Both trickId and id must match, so broadcasts for other tips are ignored;
            // bindView(null) falls back to getView and does nothing if the view is gone.
            if (tip != null && tip.trickId == TipFragment.this.tip.trickId && tip.id == TipFragment.this.tip.id) {
                TipFragment.this.tip = tip;
                bindView(null);
            }
        }
    };

    @Override
    protected ScreenName createTracker() {
        return ScreenName.TRICK_TIP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Only the vote flag is restored from saved state; the tip itself is always re-read from
        // arguments.
        if (savedInstanceState != null) {
            this.voted = savedInstanceState.getBoolean("VOTED");
        }

        if (args != null) {
            tip = args.getParcelable("TIP");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.trick_steps, container, false);

        bindView(v);
        return v;
    }

    private void addStepRow(Step step, ViewGroup stepsLayout, int difficultyColor, int stepNumber) {
        View row = createStepRow(step, stepsLayout, difficultyColor, stepNumber);
        stepsLayout.addView(row);
    }

    /**
     * Inflates one step row without attaching it; the caller adds it to stepsLayout.
     */
    private View createStepRow(Step step, ViewGroup stepsLayout, int difficultyColor, int stepNumber) {
        View row = LayoutInflater.from(getActivity()).inflate(
                R.layout.step_row, stepsLayout, false);
        TextView num = (TextView) row.findViewById(R.id.stepNum);
        num.setTextColor(difficultyColor);
        String title = step.title;
        // stepNumber is zero-based, so an untitled third step (stepNumber 2) shows the
        // R.string.step text followed by " 3".
        num.setText((title != null && !title.isEmpty()) ? step.title : getString(R.string.step) + " " + (stepNumber + 1));
        TextView text = (TextView) row.findViewById(R.id.stepText);
        text.setText(step.description);
        return row;
    }

    /**
     * Takes the freshly inflated view from onCreateView, before getView can return it, or null
     * from the receiver. Rebinding reattaches every listener and rebuilds the step rows from the
     * current tip.
     */
    private void bindView(View v) {
        if (v == null) {
            v = getView();
        }
        if (v == null) {
            return;
        }

        final View view = v;

        View backButton = view.findViewById(R.id.tipMainBackTriangleIcon);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });

        ImageView avatar = (ImageView) view.findViewById(R.id.tipMainAvatar);
        PictureUtils.loadPicture(tip.user.pictureUrl, this, avatar);
        TextView userName = (TextView) view.findViewById(R.id.tipMainUserName);
        userName.setText(tip.user.getDisplayName());

        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Tip : Open profile", Long.toString(tip.user.id));
                Navigator.openProfile(getActivity(), tip.user, TipFragment.this);
            }
        };
        avatar.setOnClickListener(listener);
        userName.setOnClickListener(listener);

        ImageView optionsButton = (ImageView) view.findViewById(R.id.tipMainOptionsButton);
        // The owner, matched against the stored user id, gets the options menu; anyone else gets a
        // share button.
        if (tip.user.id == AppPrefs.getUid(getActivity())) {
            optionsButton.setImageResource(R.drawable.more_pressed);
            optionsButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    showOptions();
                }
            });
        } else {
            optionsButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    shareTip();
                }
            });
        }

        // getTranslation and getTrick can throw RidersException. The rest of this block (title,
        // counts, steps, voting) is then skipped, but the video and delimiters below are still
        // bound.
        try {
            final TrickTranslation translation = TrickRepository.getTranslation(tip.trickId, getActivity());
            TextView title = (TextView) view.findViewById(R.id.tipMainTitle);
            ImageSpan span = new ImageSpan(getActivity(), R.drawable.title_arrow);
            // Two trailing spaces: the span replaces the last one with the arrow image and the
            // first keeps a gap, e.g. "OLLIE  " has length 7 and the span covers index 6 to 7.
            SpannableString ss = new SpannableString(translation.getName().toUpperCase(Locale.US) + "  ");
            ss.setSpan(span, ss.length() - 1, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(ss);

            title.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Navigator.openTrickPage(getActivity(), translation.getName().toUpperCase(Locale.US), tip.trickId, TipFragment.this, null);
                }
            });

            // Color of the DifficultyLevel looked up by the trick's getName(), used for the like
            // percentage and step numbers.
            int difficultyColor = AppUtils.getColorCompat(getActivity(), DifficultyLevel.fromKey(TrickRepository.getTrick(tip.trickId).getName()).colorRes);

            View likesLayout = view.findViewById(R.id.tipMainLikesLayout);
            TextView percentView = (TextView) view.findViewById(R.id.tipMainPercent);
            TextView helpful = (TextView) view.findViewById(R.id.tipMainLikeCount);
            // Visibility rules: with no votes at all the whole likes layout is hidden. The dislike
            // row shows only with at least one dislike. With likes 0 and dislikes 3, the like row
            // and percentage are hidden and the text switches to nooneLiked.
            if (tip.dislikeCount == 0 && tip.likeCount == 0) {
                likesLayout.setVisibility(View.GONE);
            } else {
                likesLayout.setVisibility(View.VISIBLE);
                percentView.setVisibility(View.VISIBLE);
                percentView.setText(tip.getLikePercentage());
                percentView.setTextColor(difficultyColor);
                helpful.setText(getString(R.string.helpfulPeople));
            }
            likesLayout.findViewById(R.id.tipMainDislikeLayout).setVisibility(tip.dislikeCount == 0 ? View.GONE : View.VISIBLE);

            if (tip.likeCount < 1 && tip.dislikeCount > 0) {
                likesLayout.findViewById(R.id.tipMainLikeLayout).setVisibility(View.GONE);
                percentView.setVisibility(View.GONE);
                helpful.setText(R.string.nooneLiked);
            } else {
                likesLayout.findViewById(R.id.tipMainLikeLayout).setVisibility(View.VISIBLE);
            }

            ((TextView) view.findViewById(R.id.tipMainDescription)).setText(tip.description);

            ViewGroup stepsLayout = (ViewGroup) view.findViewById(R.id.tipMainStepsLayout);
            // Cleared first because rebinding would otherwise append a second copy of every step.
            stepsLayout.removeAllViews();

            if (tip.steps != null) {
                int stepNumber = 0;
                for (Step step : tip.steps) {
                    addStepRow(step, stepsLayout, difficultyColor, stepNumber);
                    stepNumber++;
                }
            }

            ((TextView) view.findViewById(R.id.tipMainLikes)).setText(Integer.toString(tip.likeCount));
            ((TextView) view.findViewById(R.id.tipMainDislikes)).setText(Integer.toString(tip.dislikeCount));

            final View helpfulYes = view.findViewById(R.id.tipMainHelpfulYes);
            // justCreated is true here, so a vote the server already recorded hides the buttons
            // but shows the thank-you only if voted was set in this fragment.
            updateVoteViews(tip.userDisliked || tip.userLiked, view, true);

            // Shared by both buttons; IS_LIKE is true only when the clicked view is helpfulYes,
            // otherwise the vote is sent as a dislike.
            DebouncedClickListener likeClickListener = new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "Tip : Rate", Long.toString(tip.id));
                    getActivity().startService(new Intent(getActivity(), TrickTipLikeService.class)
                            .putExtra("TIP", tip)
                            .putExtra("IS_LIKE", v.getId() == helpfulYes.getId()));
                    // The views update at once, without waiting for the service's result.
                    voted = true;
                    updateVoteViews(true, view, false);
                }
            };

            helpfulYes.setOnClickListener(likeClickListener);
            view.findViewById(R.id.tipMainHelpfulNo).setOnClickListener(likeClickListener);
        } catch (RidersException e) {
            e.printStackTrace();
        }


        // Only the first video is shown; the owner flag is passed along with the tip id.
        if (tip.videos != null && tip.videos.length > 0) {
            tip.videos[0].show(getActivity(), view.findViewById(R.id.tipMainVideoLayout), getTracker().label, true, AppPrefs.getUid(getActivity()) == tip.user.id, tip.id);
            AppUtils.setDurationText((TextView) view.findViewById(R.id.tipMainVideoDuration), tip.videos[0].duration);
        }

        // The first delimiter follows the likes layout's rule; the second is hidden whenever a
        // video is shown.
        view.findViewById(R.id.tipMainDelimiter1).setVisibility(tip.likeCount == 0 && tip.dislikeCount == 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tipMainDelimiter2).setVisibility(tip.videos != null && tip.videos.length > 0 ? View.GONE : View.VISIBLE);
    }

    private void shareTip() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            try {
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "Tip : Share", Long.toString(tip.trickId));
                activity.shareText(TextFormatter.buildTrickShareText(TrickRepository.getTrick(tip.trickId), activity));
            } catch (RidersException e) {
                e.printStackTrace();
            }
        }
    }

    private void showOptions() {
        // Labels and actions are filled in step so a dialog index maps straight to its action.
        final List<String> labels = new ArrayList<>(TipAction.values().length);
        final List<TipAction> actions = new ArrayList<>(TipAction.values().length);

        for (TipAction action : TipAction.values()) {
            if (action == TipAction.EDIT) {
                // Editing is only offered until the tip's edit deadline has passed
                long now = System.currentTimeMillis();
                // A null deadline keeps EDIT in the list.
                if (tip.editDeadline != null && now > AppUtils.parseTimestamp(tip.editDeadline)) {
                    continue;
                }
            }
            labels.add(getActivity().getString(action.labelRes));
            actions.add(action);
        }

        ListDialogFragment options = ListDialogFragment.showListDialog(getActivity(), "", labels);
        options.setItemClickListener(new ListDialogFragment.ItemClickListener() {
            @Override
            public void onItemClick(int which) {
                // which indexes the filtered lists, so once EDIT is dropped only indexes 0 (SHARE)
                // and 1 (DELETE) exist.
                actions.get(which).perform(TipFragment.this);
            }
        });
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tipReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tipReceiver, new IntentFilter("com.obretia.ride_allinone.get-trick-tip"));
        // A fetch is requested on every resume; its result reaches tipReceiver through the
        // broadcast filtered above.
        getActivity().startService(new Intent(getActivity(), TrickTipGetService.class).putExtra("TIP", tip.id).putExtra("TRICK_ID", tip.trickId));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the vote flag is saved; the tip is recovered from arguments.
        outState.putBoolean("VOTED", voted);
    }

    @Override
    public void showResult(ResponseType responseType, String actionName, String result) {
        // ERROR shows the result as a toast and then, like STRING, goes on to be parsed; every
        // other type returns here.
        if (responseType == ResponseType.ERROR) {
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        } else if (responseType != ResponseType.STRING) {
            return;
        }
        if (result == null) {
            return;
        }
        JSONObject resultJSON;
        try {
            // Text that cannot be parsed is ignored with no message.
            resultJSON = new JsonObjectWrapper(result);
        } catch (JSONException e) {
            return;
        }

        try {
            // A missing or non-integer RESPONSE_STATUS throws, which shows the network error toast
            // and leaves the screen.
            int responseStatus = resultJSON.getInt("RESPONSE_STATUS");
            // Only a DELETE_TIP reply with status 204 is acted on; other statuses and actions do
            // nothing.
            if ("DELETE_TIP".equals(actionName) && responseStatus == 204) {
                Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();
                ((ExplorerView) getActivity()).removeById(tip.trickId);
                getActivity().onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean isLoadingEnabled(String actionName) {
        // Returns false for every action name.
        return false;
    }

    /**
     * Thanks shows if this fragment voted, or if rated is true outside the first bind. Rating
     * controls show only when not rated. Example: a server-recorded vote on first bind hides both,
     * so delimiter3 is hidden; after a tap, rated is true and justCreated false, so thanks shows.
     */
    private void updateVoteViews(boolean rated, View mainView, boolean justCreated) {
        int thanksVisibility = (voted || rated && !justCreated) ? View.VISIBLE : View.GONE;
        int ratingVisibility = rated ? View.GONE : View.VISIBLE;
        if (mainView != null) {
            mainView.findViewById(R.id.tipMainThankYou).setVisibility(thanksVisibility);
            mainView.findViewById(R.id.tipMainVote).setVisibility(ratingVisibility);
            mainView.findViewById(R.id.tipMainHelpfulQuestionButtonsLayout).setVisibility(ratingVisibility);
            // delimiter3 is only ever hidden here, never shown again.
            if (ratingVisibility != View.VISIBLE && thanksVisibility != View.VISIBLE) {
                mainView.findViewById(R.id.tipMainDelimiter3).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Declaration order sets the order of entries in the options dialog.
     */
    public enum TipAction {
        SHARE(R.string.sharethis),
        DELETE(R.string.delete),
        EDIT(R.string.edit);

        public final int labelRes;

        TipAction(int labelRes) {
            this.labelRes = labelRes;
        }

        public void perform(final TipFragment fragment) {
            switch (this) {
                case SHARE:
                    fragment.shareTip();
                    break;
                case DELETE:
                    // Asks for confirmation first; only the positive answer sends the delete.
                    AlertDialogFragment.show(fragment.getActivity(), fragment.getActivity().getString(R.string.yes), fragment.getActivity().getString(R.string.no),
                            fragment.getActivity().getString(R.string.areYouSureToDeleteTip)).setListener(new AlertListener() {
                        @Override
                        public void onPositive(Bundle args) {
                            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Tip : Remove", Long.toString(fragment.tip.id));

                            // Produces the base URI followed by tricks/{trickId}/tips/{tipId},
                            // e.g. tricks/12/tips/34.
                            String url = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(fragment.tip.trickId)).
                                    appendPath("tips").appendPath(Long.toString(fragment.tip.id)).toString();

                            // The reply, tagged "DELETE_TIP", comes back through showResult.
                            fragment.getDialogManager().requestDelete("DELETE_TIP", url);
                        }

                        @Override
                        public void onNegative(Bundle args) {
                        }
                    });
                    break;
                case EDIT:
                    try {
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "Tip : Edit", Long.toString(fragment.tip.id));
                        // Opens the editor with the trick's translation and the current tip; if
                        // the translation lookup throws, nothing opens.
                        Navigator.openTipEditor(fragment.getActivity(), fragment, TrickRepository.getTranslation(fragment.tip.trickId, fragment.getActivity()), fragment.tip);
                    } catch (RidersException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
