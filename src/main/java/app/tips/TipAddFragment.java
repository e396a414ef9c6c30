/*
 * Screen for writing or editing a trick tip, made of a language, a description, a list of steps
 * and an optional video, which is sent to the API as JSON when published. Each field is edited in
 * another screen launched with a TipField ordinal as the request code. onActivityResult stores the
 * returned value and rebuilds the whole form. The video section is drawn by the current
 * UploadState constant. The state moves on as a local upload reports through UploadService
 * broadcasts and a bound service, or as a computer upload session is polled about every five
 * seconds. All form and upload fields go into the saved-instance Bundle and are read back in
 * onCreate, so a recreated fragment resumes the same upload.
 */
package app.tips;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.service.UploadService;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Step;
import com.obretia.ride_allinone.model.Tip;
import com.obretia.ride_allinone.model.TipVideo;

import addmedia.BaseFragment;
import addmedia.StateRestorer;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.prefs.TrickRepository;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.trick.DifficultyLevel;
import dialogs.AlertDialogFragment;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StateRestorer so another screen can hand an upload back through restoreState;
 * isAllowed answers for request names passed in by the base class.
 */
public class TipAddFragment extends BaseFragment implements StateRestorer {

    /**
     * The ordinals serve as request codes for the editor screens and are matched in
     * onActivityResult, so reordering the constants changes the codes.
     */
    private enum TipField {
        LANGUAGE,
        DESCRIPTION,
        STEPS,
        VIDEO
    }

    /**
     * Each constant redraws the video section for its stage of the upload. The ordinal is what
     * gets stored in Bundles, so the declaration order is part of the saved format.
     */
    public enum UploadState {
        NOT_STARTED     {void bindVideoSection(final TipAddFragment fragment, View view) {
            // Null when called before the fragment's view exists or after it is gone; nothing is
            // drawn then.
            if (view == null) return;

            final TextView complementText = view.findViewById(R.id.tipAddComplementVideoText);
            final ImageView videoImage = view.findViewById(R.id.tipAddVideoImage);
            final ProgressBar bar = view.findViewById(R.id.tipAddContentProgress);
            final TextView textView = view.findViewById(R.id.tipAddRemoveVideoText);
            final TextView videoSuccessfullyUploadedText = view.findViewById(R.id.tipAddVideoSuccessfullyUploadedText);

            // The add-video icon is tinted with the difficulty color of the trick.
            BitmapDrawable drawable = (BitmapDrawable) AppUtils.getDrawableCompat(view.getContext(),
                    R.drawable.add_video);
            AppUtils.tintDrawable(view.getContext(), drawable, fragment.level.colorRes);
            videoImage.setImageDrawable(drawable);
            // Tapping the section opens the video upload screen through videoClickListener.
            view.findViewById(R.id.tipAddVideo).setOnClickListener(fragment.videoClickListener);

            // Every view that the other states change is reset here, so coming back after a cancel
            // or a removal restores the empty prompt.
            videoImage.setVisibility(ImageView.VISIBLE);
            complementText.setVisibility(TextView.VISIBLE);
            complementText.setText(R.string.addVideoThat);
            videoSuccessfullyUploadedText.setVisibility(TextView.GONE);
            textView.setVisibility(TextView.GONE);
            bar.setVisibility(ProgressBar.GONE);
        }},
        /**
         * Waiting for a video sent from a computer: shows a computer icon, a waiting message and a
         * cancel link.
         */
        UPLOADING_PC    {void bindVideoSection(final TipAddFragment fragment, View view) {
            if (view == null) return;

            final TextView complementText = view.findViewById(R.id.tipAddComplementVideoText);
            final ImageView videoImage = view.findViewById(R.id.tipAddVideoImage);
            final ProgressBar bar = view.findViewById(R.id.tipAddContentProgress);
            final TextView textView = view.findViewById(R.id.tipAddRemoveVideoText);
            final TextView videoSuccessfullyUploadedText = view.findViewById(R.id.tipAddVideoSuccessfullyUploadedText);

            complementText.setVisibility(TextView.GONE);
            videoSuccessfullyUploadedText.setVisibility(TextView.VISIBLE);
            videoSuccessfullyUploadedText.setText(R.string.awaitingVideo);
            videoImage.setImageResource(R.drawable.small_computer);
            textView.setVisibility(TextView.VISIBLE);
            textView.setText(R.string.cancel);
            textView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    // Cancel stops the dialog manager's pending request, and resetUpload returns
                    // to NOT_STARTED and clears sessionId so checkUploadTimeout stops polling.
                    fragment.getDialogManager().cancel();
                    fragment.resetUpload();
                }
            });
        }},
        UPLOADING_LOCAL {void bindVideoSection(final TipAddFragment fragment, final View view) {
            if (view == null) return;

            // Any earlier video is dropped; a finished local upload sets a new one from the
            // finished broadcast or from the service when it disconnects.
            fragment.video = null;
            final TextView complementText = view.findViewById(R.id.tipAddComplementVideoText);
            final ImageView videoImage = view.findViewById(R.id.tipAddVideoImage);
            final ProgressBar bar = view.findViewById(R.id.tipAddContentProgress);
            final TextView textView = view.findViewById(R.id.tipAddRemoveVideoText);
            final TextView videoSuccessfullyUploadedText = view.findViewById(R.id.tipAddVideoSuccessfullyUploadedText);

            complementText.setVisibility(TextView.GONE);
            videoImage.setVisibility(ImageView.GONE);
            bar.setVisibility(ProgressBar.VISIBLE);
            // progress is taken from the service when it binds and from each progress broadcast.
            bar.setProgress(fragment.progress);
            videoSuccessfullyUploadedText.setVisibility(TextView.VISIBLE);
            videoSuccessfullyUploadedText.setText(R.string.videoIsUploadung);
            textView.setVisibility(TextView.VISIBLE);
            textView.setText(R.string.cancel);
            textView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    // Cancel acts only once the service is bound. Clearing intentBundle keeps
                    // onResume from starting the upload again and makes later progress broadcasts
                    // be ignored.
                    if (fragment.uploadService != null) {
                        fragment.uploadService.cancel2();
                        fragment.state = NOT_STARTED;
                        fragment.intentBundle = null;
                        fragment.state.bindVideoSection(fragment, view);
                    }
                }
            });
        }},
        UPLOADING_LOCAL_IN_PROGRESS {void bindVideoSection(final TipAddFragment fragment, final View view) {
            // Shown the same way as a local upload that has not reported progress yet
            UPLOADING_LOCAL.bindVideoSection(fragment, view);
        }},
        /**
         * A video already saved with the tip: it is shown through showVideo, and the edit button
         * opens the upload screen.
         */
        EXISTS          {void bindVideoSection(final TipAddFragment fragment, View view) {
            if (view == null) return;

            final TextView complementText = view.findViewById(R.id.tipAddComplementVideoText);
            final ImageView videoImage = view.findViewById(R.id.tipAddVideoImage);
            final ProgressBar bar = view.findViewById(R.id.tipAddContentProgress);
            final TextView textView = view.findViewById(R.id.tipAddRemoveVideoText);
            final TextView videoSuccessfullyUploadedText = view.findViewById(R.id.tipAddVideoSuccessfullyUploadedText);

            fragment.showVideo();
            final TextView editButton = view.findViewById(R.id.tipAddEditBtn);
            editButton.setText(R.string.edit);
            editButton.setOnClickListener(fragment.videoClickListener);
        }},
        /**
         * Upload finished: shows the done icon and message. The remove link asks for confirmation
         * through DeleteVideoClickListener, which leads back to NOT_STARTED.
         */
        DONE            {void bindVideoSection(final TipAddFragment fragment, final View view) {
            if (view == null) return;

            final TextView complementText = view.findViewById(R.id.tipAddComplementVideoText);
            final ImageView videoImage = view.findViewById(R.id.tipAddVideoImage);
            final ProgressBar bar = view.findViewById(R.id.tipAddContentProgress);
            final TextView textView = view.findViewById(R.id.tipAddRemoveVideoText);
            final TextView videoSuccessfullyUploadedText = view.findViewById(R.id.tipAddVideoSuccessfullyUploadedText);

            videoImage.setImageResource(R.drawable.video_added);
            videoImage.setVisibility(ImageView.VISIBLE);
            bar.setVisibility(ProgressBar.GONE);
            videoSuccessfullyUploadedText.setVisibility(TextView.VISIBLE);
            videoSuccessfullyUploadedText.setText(R.string.videoIsSuccessfullyUploaded);
            complementText.setVisibility(TextView.GONE);

            textView.setVisibility(TextView.VISIBLE);
            textView.setText(R.string.removeVideo);
            textView.setOnClickListener(new DeleteVideoClickListener(this, fragment, view));
        }};

        /**
         * Called after every state change and on each form rebuild, resume and service bind, so an
         * implementation must set every view it relies on instead of counting on what an earlier
         * state drew.
         */
        abstract void bindVideoSection(final TipAddFragment rawFragment, final View view);
    }

    /**
     * Steps in display order. The index of each step is also the tag of its row view, which
     * saveStep and the remove buttons use to find it.
     */
    private ArrayList<Step> steps = new ArrayList<Step>();
    private Language language;
    private String description;
    /**
     * Position the step editor was opened for: either an existing index to replace, or
     * steps.size() to append. It is saved under STEP_COUNT.
     */
    private int stepIndex;
    /**
     * 0 means a new tip, which publishTip posts to the trick's tip path; otherwise it is sent as a
     * PUT to tips/<id> and the button reads Save.
     */
    private long tipId = 0;
    private long trickId = 0;
    /**
     * Last upload progress reported by the service or a broadcast, drawn by UPLOADING_LOCAL.
     */
    private int progress;
    /**
     * Difficulty of the trick, used for tint colors and passed by ordinal to every editor screen;
     * BEGINNER when the trick cannot be loaded.
     */
    private DifficultyLevel level;

    private TipVideo video;

    /**
     * Interval between polls of the computer upload session, measured from uploadStartedAt.
     */
    private static final int UPLOAD_TIMEOUT_MS = 5000;

    /**
     * Time the last session request was sent. It is 0 before the first request, so the first check
     * polls at once.
     */
    private long uploadStartedAt;
    /**
     * Upload error read from the service when it disconnects and shown on the next onResume;
     * cleared in onPause.
     */
    private String errorMessage;
    /**
     * Extras for UploadService from a local pick. Non-null means a local upload is pending or
     * running, and progress broadcasts are ignored while it is null.
     */
    private Bundle intentBundle;
    private UploadService uploadService;
    private UploadState state = UploadState.NOT_STARTED;
    /**
     * -1 means there is no computer upload session to poll.
     */
    private long sessionId = -1;
    /**
     * Random id sent with the upload intent; broadcasts that carry another id are ignored. It is
     * saved so that a recreated fragment still matches its own upload's broadcasts.
     */
    private int callerId = new Random().nextInt();
    /**
     * Set once a session poll succeeds; logTipStatus then logs nothing.
     */
    private boolean sent;

    /**
     * Inflates a step row, binds it with index as its tag and appends it to container.
     */
    private View addStepView(final LayoutInflater inflater, final ViewGroup container, final String title, final String description, final View.OnClickListener l, final int index) {
        View view = inflater.inflate(R.layout.tip_add_item, container, false);
        bindStepView(view, title, description, l, index);
        container.addView(view);
        return view;
    }

    /**
     * Bound with flag 0 in startUpload, so binding alone never starts the service. On connect, the
     * service's current progress is drawn.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadService = ((UploadService.LocalBinder) service).getService();
            progress = uploadService.getProgress();
            state.bindVideoSection(TipAddFragment.this, getView());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the first disconnect of an unfinished upload is read. An error takes priority
            // and leaves the state as it was; otherwise a video from the service moves the state
            // to DONE. Nothing is redrawn here.
            if (video == null && errorMessage == null && uploadService != null) {
                errorMessage = uploadService.getErrorMessage();
                if (errorMessage == null) {
                    video = uploadService.getTipVideo();
                    if (video != null) {
                        state = UploadState.DONE;
                    }
                }
                uploadService = null;
                intentBundle = null;
            }
        }
    };

    /**
     * Passes the picked URI as intent data and the whole bundle plus callerId as extras.
     * startService is true only for a fresh start, so a recreated fragment just rebinds to the
     * running service.
     */
    private void startUpload(boolean startService) {
        Intent intent = new Intent(getActivity(), UploadService.class);
        // intentBundle must be non-null here; onResume checks it before calling.
        final String uriFromBundle = intentBundle.getString("URI");
        if (uriFromBundle != null) {
            intent.setData(Uri.parse(uriFromBundle));
        }
        intent.putExtras(intentBundle);
        intent.putExtra("CALLER_ID", callerId);
        if (startService) {
            getActivity().startService(intent);
        }
        getActivity().bindService(intent, serviceConnection, 0);
    }

    /**
     * Returns to NOT_STARTED and clears the session. checkUploadTimeout polls only in UPLOADING_PC
     * with a sessionId, so polling stops.
     */
    private void resetUpload() {
        state = UploadState.NOT_STARTED;
        state.bindVideoSection(this, getView());
        sessionId = -1;
        uploadStartedAt = 0;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Any earlier video is dropped before the handed-back state is drawn.
        video = null;
        // The state is read under the key named after DONE and defaults to ordinal 0, which is
        // NOT_STARTED. A local upload handed back here is kept as intentBundle and started by
        // onResume; a computer upload session starts polling at once.
        state = UploadState.values()[bundle.getInt(UploadState.DONE.name(), 0)];
        if (state == UploadState.UPLOADING_LOCAL) {
            intentBundle = bundle;
            state.bindVideoSection(this, getView());
        } else {
            // -1 when the bundle carries no session, which keeps checkUploadTimeout from polling.
            sessionId = bundle.getLong(UploadState.UPLOADING_PC.name(), -1);
            state.bindVideoSection(this, getView());
            checkUploadTimeout();
        }
    }

    /**
     * Answers false only for the session polling request name; every other dialog name is allowed.
     */
    @Override
    public boolean isAllowed(String dialogName) {
        return !UploadState.UPLOADING_PC.name().equals(dialogName);
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only receives broadcasts while the
     * fragment is resumed.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing CALLER_ID reads as 0, so such a broadcast matches only if the random
            // callerId is 0.
            if (intent.getIntExtra("CALLER_ID", 0) != callerId) return;

            // Progress counts only while a local upload is pending, so late progress from a
            // cancelled upload cannot switch the state back.
            if ("com.obretia.ride_allinone.upload-progress".equals(intent.getAction()) && intentBundle != null) {
                state = UploadState.UPLOADING_LOCAL_IN_PROGRESS;
                progress = intent.getIntExtra("com.obretia.ride_allinone.upload-progress", 0);
            } else if ("com.obretia.ride_allinone.upload-finished".equals(intent.getAction())) {
                // This local errorMessage shadows the field. showError resets the state to
                // NOT_STARTED before the redraw below.
                final String errorMessage = intent.getStringExtra("ERROR_MESSAGE");
                if (errorMessage == null) {
                    video = intent.getParcelableExtra("com.obretia.ride_allinone.upload-finished");
                    state = UploadState.DONE;
                } else {
                    showError(errorMessage);
                }
            }
            // Redrawn for every broadcast with a matching id, even one whose action matched
            // neither branch.
            state.bindVideoSection(TipAddFragment.this, getView());
        }
    };

    /**
     * A tagged row edits the step at its tag. A view without a tag appends, because stepIndex
     * becomes steps.size(). Example: with 3 steps, tapping an untagged view sets stepIndex to 3
     * and opens an empty editor.
     */
    View.OnClickListener stepClickListener = new DebouncedClickListener() {
        @Override
        public void onClicked(final View v) {
            Integer tag = (Integer) v.getTag();
            stepIndex = tag == null ? steps.size() : tag;
            if (tag == null) {
                Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Add step", "");
            }

            Navigator.startTrickTipEditor(TipAddFragment.this,
                    TipField.STEPS.ordinal(),
                    tag == null ? "" : steps.get(tag).title,
                    tag != null ? steps.get(tag).description : "",
                    level.ordinal());
        }
    };

    /**
     * Passes -1 when no language is chosen yet; the list returns an ordinal under LANGUAGE.
     */
    private DebouncedClickListener languageClickListener = new DebouncedClickListener() {
        @Override
        public void onClicked(View v) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Add language", "");

            Navigator.openTipLanguageList(TipAddFragment.this,
                    TipField.LANGUAGE.ordinal(),
                    language == null ? -1 : language.ordinal(),
                    level.ordinal());
        }
    };

    /**
     * onActivityResult has no VIDEO branch, so a result with this code only triggers a rebuild.
     */
    private View.OnClickListener videoClickListener = new DebouncedClickListener() {
        @Override
        public void onClicked(View v) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Add video", Analytics.describeTrick(trickId));
            Navigator.openTipVideoUpload(getActivity(), TipAddFragment.this, level.ordinal(),
                    trickId, TipField.VIDEO.ordinal());
        }
    };

    // Polls the upload session while waiting for a video sent from a computer
    private void checkUploadTimeout() {
        final FragmentActivity activity = getActivity();
        final View view = getView();
        // Polling stops when the fragment has no activity or view, when the state is no longer
        // UPLOADING_PC, when no session exists, or when the dialog manager already has a handler
        // id.
        if (activity != null && view != null &&
                state == UploadState.UPLOADING_PC && sessionId != -1 &&
                getDialogManager().getHandlerId() == null) {
            // Example: a request sent at t=1000 and a check at t=3500 give elapsed 2500, so the
            // check runs again after 2500 ms; at t=6000 or later the session is requested again.
            long elapsed = System.currentTimeMillis() - uploadStartedAt;
            if (elapsed >= UPLOAD_TIMEOUT_MS) {
                requestVideoUpload();
            } else {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay.
                        final FragmentActivity activity2 = getActivity();
                        final View view2 = getView();
                        if (activity2 != null && view2 != null) {
                            checkUploadTimeout();
                        }
                    }
                }, UPLOAD_TIMEOUT_MS - elapsed);
            }
        }
    }

    /**
     * Records the send time first, so the next check waits a full interval. The response arrives
     * in showResult under the UPLOADING_PC name.
     */
    private void requestVideoUpload() {
        uploadStartedAt = System.currentTimeMillis();
        getDialogManager().requestGet(UploadState.UPLOADING_PC.name(),
                ApiUrls.baseUriBuilder().appendPath("tricks").appendPath("tips").appendPath("video_upload_session")
                        .appendPath(Long.toString(sessionId)).toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final View view = getView();
        // Cancelled results, and results that arrive while there is no view, are dropped.
        if (resultCode == Activity.RESULT_OK && view != null) {
            if (requestCode == TipField.LANGUAGE.ordinal()) {
                // The ordinal returned by the list indexes Language.values().
                language = Language.values()[data.getIntExtra("LANGUAGE", -1)];
            } else if (requestCode == TipField.DESCRIPTION.ordinal()) {
                description = data.getStringExtra("TEXT");
            } else if (requestCode == TipField.STEPS.ordinal()) {
                // The step editor returns the title as STEP and the body as TEXT; saveStep places
                // the step at stepIndex.
                saveStep(data.getStringExtra("STEP"),
                        data.getStringExtra("TEXT"));
            }

            final FragmentActivity activity = getActivity();
            if (activity != null) {
                // The whole form is rebuilt for every accepted result, then publish is enabled or
                // disabled for the new values.
                rebuildForm(getView(), LayoutInflater.from(activity));
                updatePublishButton();
            }
        }
    }

    /**
     * The arguments give the trick and an optional tip to edit. When a saved state exists it
     * overwrites these values, so the user's edits survive recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args == null) return;

        trickId = args.getLong("TRICK_ID");
        try {
            // A failed trick lookup shows a not-found message and falls back to BEGINNER, so
            // colors and ordinals still work.
            level = DifficultyLevel.fromTrickInfo(
                    TrickRepository.getTrick(args.getLong("TRICK_ID"))
            );
        } catch (Exception e) {
            AppUtils.showTrickNotFound(getActivity());
            level = DifficultyLevel.BEGINNER;
        }

        // The tip is copied only on first creation; after that, the saved state holds the user's
        // edits.
        if (args.containsKey("TIP") && savedInstanceState == null) {
            Tip t = args.getParcelable("TIP");
            String languageCode = t.language;
            // Matched by language code. With no match, language stays null; with duplicate codes,
            // the last match wins.
            for (Language l : Language.values()) {
                if (l.code.equals(languageCode)) {
                    this.language = l;
                }
            }

            description = t.description;
            steps.clear();
            for (Step s : t.steps) {
                steps.add(s);
            }
            tipId = t.id;
            // Only the first video is kept, and it puts the screen in EXISTS.
            if (t.videos != null && t.videos.length > 0) {
                state = UploadState.EXISTS;
                video = t.videos[0];
            }
        }

        // The keys below mirror onSaveInstanceState; the state ordinal is stored under
        // NOT_STARTED's name and the video under DONE's.
        if (savedInstanceState == null) return;

        stepIndex = savedInstanceState.getInt("STEP_COUNT");
        // -1 stands for no language chosen.
        language = savedInstanceState.getInt(
                "LANGUAGE", -1) == -1 ? null : Language.values()[savedInstanceState.getInt("LANGUAGE")];
        description = savedInstanceState.getString("DESCRIPTION");
        ArrayList<Parcelable> list =
                savedInstanceState.getParcelableArrayList("STEPS");
        steps.clear();
        // STEPS is read without a null check; onSaveInstanceState writes it every time.
        for (Parcelable s : list) {
            steps.add((Step) s);
        }

        trickId = savedInstanceState.getLong("TRICK_ID");
        tipId = savedInstanceState.getLong("TIP_ID");
        progress = savedInstanceState.getInt("PROGRESS");
        intentBundle = savedInstanceState.getBundle("INTENT_BUNDLE");
        state = UploadState.values()[savedInstanceState.getInt(UploadState.NOT_STARTED.name())];
        uploadStartedAt = savedInstanceState.getLong("TIMESTAMP");
        sessionId = savedInstanceState.getLong("SESSION_ID");
        callerId = savedInstanceState.getInt("CALLER_ID");
        video = savedInstanceState.getParcelable(UploadState.DONE.name());
        errorMessage = savedInstanceState.getString("ERROR_MESSAGE");
        sent = savedInstanceState.getBoolean("IS_SENT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rebuildForm also draws the video section for the current state.
        View view = inflater.inflate(R.layout.trick_tip_add, container, false);
        rebuildForm(view, inflater);
        return view;
    }

    @Override
    public void onPause() {
        // A pending error is cleared on pause, so only an error read later by the service
        // disconnect is shown on the next resume.
        errorMessage = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.obretia.ride_allinone.upload-progress");
        filter.addAction("com.obretia.ride_allinone.upload-finished");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, filter);
        updatePublishButton();

        // A fresh local upload starts the service and becomes IN_PROGRESS. An upload already in
        // progress after recreation just rebinds.
        if (intentBundle != null && state == UploadState.UPLOADING_LOCAL) {
            state = UploadState.UPLOADING_LOCAL_IN_PROGRESS;
            startUpload(true);
        } else if (intentBundle != null && state == UploadState.UPLOADING_LOCAL_IN_PROGRESS) {
            startUpload(false);
        }

        if (errorMessage != null) {
            showError(errorMessage);
            errorMessage = null;
        }
        // Redraws, then resumes polling; checkUploadTimeout does nothing outside UPLOADING_PC.
        state.bindVideoSection(this, getView());
        checkUploadTimeout();
    }

    /**
     * Fills a row. An empty title becomes the step label plus index+1. Text equal to a placeholder
     * keeps its style, while filled text gets the filled color and sizes. Index -1 leaves the row
     * untagged. -10 and -20 tag the language and description rows, which get no remove button.
     */
    private void bindStepView(final View view, final String title, final String description, View.OnClickListener l, final int index) {
        TextView titleView = view.findViewById(R.id.tipStepTitle);
        AppUtils.setTextColorRes(titleView, level.colorRes);
        // Example: index 2 with an empty title shows the step label followed by 3.
        titleView.setText(title.isEmpty() ? getString(R.string.step) + " " + (index+1) : title);
        TextView descriptionView = view.findViewById(R.id.tipStepText);

        descriptionView.setText(description);
        // Text equal to any of the three placeholder strings counts as not filled.
        if (!description.equals(getString(R.string.fewCentence)) &&
                !description.equals(getString(R.string.manyLanguages)) &&
                !description.equals(getString(R.string.stepByStep))) {
            AppUtils.setTextColorRes(descriptionView, R.color.addTipFilledText);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.newTipLargeTextSize));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.newTipSmallTextSize));
        }

        if (l != null) {
            view.setOnClickListener(l);
        }

        if (index != -1) {
            view.setTag(index);
            final View delimiter = view.findViewById(R.id.tipStepDelimiter);
            if (index >= 0 && steps.isEmpty()) {
                delimiter.setVisibility(View.GONE);
            }

            // The placeholder row titled addSteps gets no remove button.
            if (index >= 0 && !title.equals(getString(R.string.addSteps))) {
                final View button = view.findViewById(R.id.tipStepRemove);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Remove step", "");
                        // The tag is read at click time because rebinding renumbers the rows after
                        // each removal.
                        steps.remove((int) (Integer) view.getTag());
                        updateAddStepVisibility();
                        if (!steps.isEmpty()) {
                            final ViewGroup container = (ViewGroup) view.getParent();
                            container.removeView(view);
                            // Example: removing the row tagged 1 of three leaves rows tagged 0 and
                            // 2. i walks all children while j counts only step rows, rebinding
                            // them as 0 and 1 so the tags match steps again.
                            for (int i = 0, j = 0; i < container.getChildCount(); i++) {
                                final View child = container.getChildAt(i);
                                final Integer index = (Integer) child.getTag();
                                if (index != null && index >= 0) {
                                    bindStepView(child, steps.get(j).title, steps.get(j).description, stepClickListener, j++);
                                }
                            }
                        } else {
                            // When the last step is removed, this row turns back into the untagged
                            // placeholder in place instead of rebuilding the form.
                            titleView.setText(R.string.addSteps);
                            descriptionView.setText(R.string.stepByStep);
                            AppUtils.setTextColorRes(descriptionView, R.color.addTipNotFilledText);
                            button.setVisibility(View.GONE);
                            delimiter.setVisibility(View.GONE);

                            final View mainView = getView();
                            if (mainView != null) {
                                mainView.findViewById(R.id.addOneMoreStep).setVisibility(View.GONE);
                            }
                            view.setTag(null);
                            view.setOnClickListener(stepClickListener);
                        }
                    }
                });
            }
        }
    }

    /**
     * No row tagged stepIndex means an append. Otherwise the step at stepIndex is replaced by
     * removing it and inserting the new one at the same index.
     */
    private void saveStep(String title, String description) {
        final View view = getView();
        if (view == null) return;
        final View subView = view.findViewWithTag(stepIndex);

        Step newStep = new Step(title, description);
        if (subView == null) {
            steps.add(newStep);
        } else {
            if (steps.size() > 0) {
                steps.remove((int) stepIndex);
            } else {
                view.findViewById(R.id.addOneMoreStep).setVisibility(View.VISIBLE);
                subView.findViewById(R.id.tipStepDelimiter).setVisibility(View.VISIBLE);
            }
            steps.add(stepIndex, newStep);
        }

        // Rebuilt so that every row and tag reflects the new list.
        rebuildForm(view, LayoutInflater.from(view.getContext()));
        updateAddStepVisibility();
    }

    /**
     * The add-one-more link shows only for 1 to 19 steps: with none, the placeholder row is the
     * add action, and 20 is the cap.
     */
    private void updateAddStepVisibility() {
        View view = getView();
        if (view != null) {
            final TextView textView = view.findViewById(R.id.addOneMoreStep);
            textView.setVisibility(
                    !steps.isEmpty() && steps.size() < 20? View.VISIBLE : View.GONE
            );
        }
    }

    /**
     * Publishing needs a description that is neither empty nor the placeholder, and a chosen
     * language.
     */
    private void updatePublishButton() {
        final View view = getView();
        if (view != null) {
            final View publish = view.findViewById(R.id.tipAddPublish);
            publish.setEnabled(description != null && !"".equals(description)  &&
                    !getString(R.string.fewCentence).equals(description) &&
                    language != null &&
                    !getString(R.string.manyLanguages).equals(language));
        }
    }

    /**
     * Rebinds the fixed language and description rows, recreates the step rows from steps, and
     * rewires publish and the video section. It is called from onCreateView, onActivityResult and
     * saveStep.
     */
    private void rebuildForm(View view, LayoutInflater inflater) {
        if (view == null || inflater == null) return;

        final ViewGroup container = view.findViewById(R.id.tipAddContainer);
        final String fewCentence = getString(R.string.fewCentence);
        container.removeAllViews();

        String manyLanguages = getString(R.string.manyLanguages);
        // The hint switches between the choose label and the plain label depending on whether the
        // placeholder is still showing.
        String languageDHint = language == null ? manyLanguages : getString(language.nameRes);
        String languageHint = getString(
                manyLanguages.equals(languageDHint) ? R.string.chooseLanguage : R.string.language
        );
        bindStepView(view.findViewById(R.id.tipAddLanguageContainer),
                languageHint, languageDHint, languageClickListener, -10);

        // An unset description is stored as the placeholder text, which the placeholder checks in
        // bindStepView, updatePublishButton and logTipStatus see.
        if (description == null) {
            description = getString(R.string.fewCentence);
        }
        String descriptionHint = getString(fewCentence.equals(description) ?
                R.string.addDescription : R.string.description);
        bindStepView(view.findViewById(R.id.tipAddDescriptionContainer),
                descriptionHint, description, new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Add description", "");

                        // The editor opens empty rather than showing the placeholder text.
                        Navigator.startTrickTipEditorWithText(TipAddFragment.this,
                                TipField.DESCRIPTION.ordinal(),
                                fewCentence.equals(description) ? "" : description,
                                level.ordinal());
                    }
                }, -20);

        // With no steps, a single untagged placeholder row (index -1) takes the tap that adds the
        // first step.
        if (steps.isEmpty()) {
            addStepView(inflater, container,
                    getString(R.string.addSteps),
                    getString(R.string.stepByStep),
                    stepClickListener, -1
            );
        } else {
            int i = 0;
            for (Step s : steps) {
                addStepView(inflater, container,
                        s.title, s.description,
                        stepClickListener, i++
                );
            }
        }

        final TextView addOneMoreStepView = view.findViewById(R.id.addOneMoreStep);
        addOneMoreStepView.setOnClickListener(stepClickListener);
        // Same rule as updateAddStepVisibility.
        addOneMoreStepView.setVisibility(steps.isEmpty() || steps.size() >= 20 ? View.GONE : View.VISIBLE);
        AppUtils.setTextColorRes(addOneMoreStepView, level.colorRes);

        View publish = view.findViewById(R.id.tipAddPublish);
        publish.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // The video is sent by id only. language is non-null whenever publish is enabled,
                // and language.code is read below.
                Step[] stepsArray = new Step[steps.size()];
                stepsArray = steps.toArray(stepsArray);

                TipVideo[] tipVideos = video == null ? null : new TipVideo[1];
                if (video != null) {
                    tipVideos[0] = new TipVideo(video.id, null, null, 0L, null, 0.0);
                }
                final Tip tipToSave = new Tip(
                        tipId, trickId, false, language.code, null, description,
                        stepsArray,
                        tipVideos,
                        0, 0, false, false, null
                );

                publishTip(tipToSave);
            }
        });
        // An existing tip is labelled Save instead of publish.
        if (tipId != 0) {
            ((TextView) view.findViewById(R.id.tipAddPublish)).setText(R.string.save);
        }

        // Drawn last so the video section matches the state after every rebuild.
        state.bindVideoSection(this, view);
    }

    /**
     * Resets the state without redrawing; the receiver redraws right after. The alert is delayed
     * 500 ms when a view exists.
     */
    private void showError(final String message) {
        state = UploadState.NOT_STARTED;
        final View view = getView();
        if (view != null) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlertDialogFragment.show(getActivity(), "OK", null, message);
                }
            }, 500);
        } else {
            AlertDialogFragment.show(getActivity(), "OK", null, message);
        }
    }

    /**
     * An existing tip goes as a PUT to tricks/<trickId>/tips/<id>, and a new one as a POST to
     * tricks/<trickId>/tip. Both use the EDIT_TIP name that showResult matches.
     */
    private void publishTip(final Tip tipToSave) {
        Uri.Builder builder =
                ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(tipToSave.trickId));
        if (tipToSave.id != 0) {
            builder = builder.appendPath("tips").appendPath(Long.toString(tipToSave.id));
        } else {
            builder = builder.appendPath("tip");
        }

        JSONObject json;
        // A serialization failure shows a toast and nothing is sent.
        try {
            json = tipToSave.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.toast_json_error, e.toString()), Toast.LENGTH_LONG).show();
            return;
        }

        if (tipToSave.id != 0) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Send", AppPrefs.getUidString(getActivity()));
            getDialogManager().requestPut("EDIT_TIP",
                    builder.build().toString(),
                    json.toString());
        } else {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Update", AppPrefs.getUidString(getActivity()));
            getDialogManager().requestPost("EDIT_TIP",
                    builder.build().toString(),
                    json.toString());
        }
    }

    /**
     * The keys must match onCreate; the state ordinal and the video use the names of NOT_STARTED
     * and DONE as keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("STEPS", steps);
        outState.putInt("LANGUAGE", language == null ? -1 : language.ordinal());
        outState.putString("DESCRIPTION", description);
        outState.putInt("STEP_COUNT", stepIndex);
        outState.putLong("TIP_ID", tipId);
        outState.putLong("TRICK_ID", trickId);
        outState.putInt("PROGRESS", progress);
        outState.putBundle("INTENT_BUNDLE", intentBundle);
        outState.putInt(UploadState.NOT_STARTED.name(), state.ordinal());
        outState.putLong("TIMESTAMP", uploadStartedAt);
        outState.putLong("SESSION_ID", sessionId);
        outState.putInt("CALLER_ID", callerId);
        outState.putParcelable(UploadState.DONE.name(), video);
        outState.putString("ERROR_MESSAGE", errorMessage);
        outState.putBoolean("IS_SENT", sent);
    }

    /**
     * Logs which fields are set, separated by spaces, for example "language description steps :
     * 3", unless a session poll has already succeeded.
     */
    public void logTipStatus() {
        if (sent) return;
        StringBuilder builder = new StringBuilder();

        if (language != null) {
            builder.append("language");
        }

        if (description != null) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append("description");
        }

        if (steps != null && !steps.isEmpty()) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append("steps" + " : " + steps.size());
        }

        if (video != null) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append("video");
        }

        Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Close", builder.toString());
    }

    /**
     * Needs both a view and a video; EXISTS calls it.
     */
    private void showVideo() {
        final View view = getView();
        if (view != null && video != null) {
            video.show(getActivity(), view.findViewById(R.id.tipAddVideoLayout),
                    getTracker().label, false, true, 0L);
        }
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.TRICK_TIP_ADD;
    }

    /**
     * Errors go to the base handler and then still fall through to parsing; other non-string
     * results are ignored. The value must be JSON with RESPONSE_STATUS, and with RESPONSE_TEXT on
     * success.
     */
    @Override
    public void showResult(final ResponseType type, String dialogName, String value) {
        if (type == ResponseType.ERROR) {
            super.showResult(type, dialogName, value);
        } else if (type != ResponseType.STRING) {
            return;
        }

        if (value == null) return;

        JsonObjectWrapper json;
        try {
            json = new JsonObjectWrapper(value);
        } catch (JSONException e) {
            // A response that cannot be parsed is dropped without a message.
            return;
        }

        try {
            int responseCode = json.getInt("RESPONSE_STATUS");
            if ("EDIT_TIP".equals(dialogName)) {
                if (responseCode == HttpURLConnection.HTTP_OK ||
                        responseCode == HttpURLConnection.HTTP_CREATED) {
                    Toast.makeText(getActivity(), getString(R.string.done), Toast.LENGTH_SHORT).show();
                    new Tip(json.getText("RESPONSE_TEXT"));
                    AppPrefs.recordTip(getActivity(), trickId);

                    // The target screen learns of the success through restoreState with
                    // ADDED_SUCCESSFULLY before this screen closes.
                    final Fragment targetFragment = getTargetFragment();
                    if (targetFragment != null && (targetFragment instanceof StateRestorer)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ADDED_SUCCESSFULLY", true);
                        ((StateRestorer) targetFragment).restoreState(bundle);
                    }

                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            } else if (UploadState.UPLOADING_PC.name().equals(dialogName)) {
                // Responses that arrive after a cancel or another state change are ignored.
                if (state == UploadState.UPLOADING_PC) {
                    try {
                        if (responseCode == HttpURLConnection.HTTP_OK ||
                                responseCode == HttpURLConnection.HTTP_CREATED) {
                            sent = true;
                            JsonObjectWrapper check = new JsonObjectWrapper(json.getText("RESPONSE_TEXT")).optJSONObject("video");
                            // No video id yet means the upload has not arrived, so
                            // checkUploadTimeout schedules the next poll five seconds after the
                            // last request was sent.
                            if (check == null || !check.has("id")) {
                                checkUploadTimeout();
                            } else {
                                state = UploadState.DONE;
                                video = new TipVideo(check);
                                state.bindVideoSection(this, getView());
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                            resetUpload();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Package-level accessors that let RemoveVideoDialogListener change the private video and
     * state.
     */
    static void setVideo(TipAddFragment fragment, TipVideo video) {
        fragment.video = video;
    }

    static void setState(TipAddFragment fragment, UploadState state) {
        fragment.state = state;
    }

    static UploadState getState(TipAddFragment fragment) {
        return fragment.state;
    }
}
