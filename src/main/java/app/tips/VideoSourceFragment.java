/*
 * Lets the user pick where a tip's video comes from. Arguments carry a DIFFICULTY ordinal, which
 * sets the option text color, and a TRICK_ID. The computer option pops this screen and opens the
 * upload-video screen, passing the current target fragment on. The gallery option launches the
 * Uploadcare widget for video files with request code 299. The widget result returns through
 * onActivityResult to AddMediaFragment.handleWidgetResult, with this fragment as the
 * ServiceCallback whose launch receives file details. launch packs them into a bundle for the
 * target fragment and leaves the screen.
 */
package app.tips;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.uploadcare.android.widget.controller.FileType;
import com.uploadcare.android.widget.controller.SocialNetwork;
import com.uploadcare.android.widget.controller.UploadcareWidget;
import com.uploadcare.android.widget.controller.UploadcareWidgetResult;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;

import addmedia.AddMediaFragment;
import addmedia.BaseFragment;
import addmedia.StateRestorer;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import requests.ApiUrls;

import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;

import app.trick.DifficultyLevel;
import app.trick.ServiceCallback;

public class VideoSourceFragment extends BaseFragment implements ServiceCallback {
    @Override
    protected ScreenName createTracker() {
        return ScreenName.TIP_NEW_VIDEO;
    }

    @Override
    public boolean launch(Class<? extends Activity> successClass, String mimeType, String fileId, String fileUrl) {
        Fragment tipAdd = getTargetFragment();
        if (tipAdd instanceof StateRestorer) {
            Bundle saveState = new Bundle();
            saveState.putString("UPLOADCARE_FILE_ID",
                    fileId);
            saveState.putString("UPLOADCARE_FILE_PREVIEW",
                    fileUrl);
            saveState.putBoolean("IS_VIDEO", true);
            saveState.putString("MIME",
                    mimeType);
            // The upload URL is the base URI followed by tricks/tips/video.
            saveState.putString("URL",
                    ApiUrls.baseUriBuilder().appendPath("tricks")
                            .appendPath("tips")
                            .appendPath("video")
                            .toString());
            // Stores UPLOADING_LOCAL's ordinal under the key named by DONE, so the receiving side
            // must read it with that same key.
            saveState.putInt(TipAddFragment.UploadState.DONE.name(), TipAddFragment.UploadState.UPLOADING_LOCAL.ordinal());
            ((StateRestorer) tipAdd).restoreState(saveState);
        }
        getActivity().onBackPressed();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 299, the code given to the widget below, is handled;
        // cancels and other codes are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 299:
                        UploadcareWidgetResult result = UploadcareWidgetResult.fromIntent(data);
                        // A null result from fromIntent is dropped without feedback.
                        if (result != null) {
                            AddMediaFragment.handleWidgetResult(this, result, this);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tip_slect_way, container, false);

        Bundle args = getArguments();
        // Without arguments no listeners are attached, so neither option responds.
        if (args != null) {
            // DIFFICULTY is an index into DifficultyLevel.values(); a missing key yields 0, the
            // first level, and an out-of-range value throws.
            int color = DifficultyLevel.values()[args.getInt("DIFFICULTY")].colorRes;

            View fromAComputer = v.findViewById(R.id.tipVideoFromAComputerLayout);
            AppUtils.setTextColorRes((TextView) fromAComputer.findViewById(R.id.tipVideoWayText), color);
            fromAComputer.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Add video : Source", "computer");
                    // Pops this screen before opening the upload screen, then passes the same
                    // target fragment along.
                    getActivity().onBackPressed();
                    Navigator.openUploadVideo(getActivity(), VideoSourceFragment.this, getArguments().getLong("TRICK_ID"), 1, getTargetFragment());
                }
            });

            View fromGallery = v.findViewById(R.id.tipVideoFromGalleryLayout);
            fromGallery.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View v) {
                    Analytics.trackEvent(AnalyticsCategory.TRICKS, "New tip : Add video : Source", "library");
                    // Files are not stored on upload and the picker can be cancelled. The result
                    // comes back under request code 299 to onActivityResult.
                    UploadcareWidget.getInstance().selectFile(VideoSourceFragment.this).from(SocialNetwork.SOCIAL_NETWORK_FILE).fileType(FileType.video)
                            .storeUponUpload(false).style(R.style.RidersUploadCareStyle).resultRequestCode(299).cancelable(true).launch();
                }
            });

            // The gallery option's label is replaced with fromACamera and given the same
            // difficulty color as the computer option.
            TextView text = ((TextView) fromGallery.findViewById(R.id.tipVideoWayText));
            AppUtils.setTextColorRes(text, color);
            text.setText(R.string.fromACamera);
        }

        return v;
    }
}
