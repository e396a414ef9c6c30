/*
 * Lets the user capture or pick a photo or video through the Uploadcare widget, or uploads a file
 * shared into the app. It then checks the uploaded file and opens the next screen with the file's
 * id and a preview URL. Button clicks launch the widget with request code 399, and
 * onActivityResult passes that result to handleUploadResult. That method checks type, size,
 * duration and resolution, then startNextActivity forwards the fragment arguments and starts the
 * next screen with request code 4; a successful return from it finishes the host activity. The
 * saved done flag keeps a shared file from being uploaded twice, and the static handleWidgetResult
 * applies other video checks and reports to a callback instead.
 */
package addmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.controller.BaseActivity;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import com.uploadcare.android.library.api.UploadcareFile;
import com.uploadcare.android.library.callbacks.UploadFileCallback;
import com.uploadcare.android.library.exceptions.UploadcareApiException;
import com.uploadcare.android.library.upload.FileUploader;
import com.uploadcare.android.library.urls.Urls;
import com.uploadcare.android.widget.controller.FileType;
import com.uploadcare.android.widget.controller.SocialNetwork;
import com.uploadcare.android.widget.controller.UploadcareWidget;
import com.uploadcare.android.widget.controller.UploadcareWidgetResult;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.MediaDetailsActivity;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.sport.WSCSportListActivity;

import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;

import app.trick.ServiceCallback;

public class AddMediaFragment extends BaseFragment {
    /**
     * Only carried through saved state under NEWFILE_URI, kept there as its string form and parsed
     * back in onCreate.
     */
    private Uri fileUri;
    /**
     * Restored from saved state and passed to the next screen as the THUMBNAIL extra.
     */
    private String thumbnail;
    /**
     * Set in onCreate from the PROFILE_MEDIA argument. It limits the gallery and social pickers to
     * images, hides the video button and lets startNextActivity finish the host activity.
     */
    private boolean profileMedia = false;
    private String mimeType = null;
    /**
     * Set once a shared-file upload begins and saved as DONE, so onResume does not start it again
     * and onCreate can leave a recreated share screen.
     */
    private boolean done = false;
    /**
     * Each button launches the widget without storing the upload and with request code 399, which
     * onActivityResult routes to handleUploadResult; only the source and the allowed file type
     * differ.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onClicked(View view) {
            switch (view.getId()) {
                case R.id.makePhoto:
                    UploadcareWidget.getInstance().selectFile(AddMediaFragment.this).from(SocialNetwork.SOCIAL_NETWORK_CAMERA).fileType(FileType.image).storeUponUpload(false).style(R.style.RidersUploadCareStyle).resultRequestCode(399).cancelable(true).launch();
                    break;
                case R.id.makeVideo:
                    UploadcareWidget.getInstance().selectFile(AddMediaFragment.this).from(SocialNetwork.SOCIAL_NETWORK_VIDEOCAM).fileType(FileType.video).storeUponUpload(false).style(R.style.RidersUploadCareStyle).resultRequestCode(399).cancelable(true).launch();
                    break;
                case R.id.selectExistingMedia:
                    // In profile mode only images can be chosen; otherwise any file type is
                    // allowed.
                    UploadcareWidget.getInstance().selectFile(AddMediaFragment.this).from(SocialNetwork.SOCIAL_NETWORK_FILE).fileType(AddMediaFragment.this.profileMedia ? FileType.image : FileType.any).storeUponUpload(false).style(R.style.RidersUploadCareStyle).resultRequestCode(399).cancelable(true).launch();
                    break;
                case R.id.selectFacebookMedia:
                    UploadcareWidget.getInstance().selectFile(AddMediaFragment.this).from(SocialNetwork.SOCIAL_NETWORK_FACEBOOK).fileType(AddMediaFragment.this.profileMedia ? FileType.image : FileType.any).storeUponUpload(false).style(R.style.RidersUploadCareStyle).resultRequestCode(399).cancelable(true).launch();
                    break;
                case R.id.selectInstagramMedia:
                    UploadcareWidget.getInstance().selectFile(AddMediaFragment.this).from(SocialNetwork.SOCIAL_NETWORK_INSTAGRAM).fileType(AddMediaFragment.this.profileMedia ? FileType.image : FileType.any).storeUponUpload(false).style(R.style.RidersUploadCareStyle).resultRequestCode(399).cancelable(true).launch();
                    break;
                case R.id.selectVkMedia:
                    UploadcareWidget.getInstance().selectFile(AddMediaFragment.this).from(SocialNetwork.SOCIAL_NETWORK_VK).fileType(AddMediaFragment.this.profileMedia ? FileType.image : FileType.any).storeUponUpload(false).style(R.style.RidersUploadCareStyle).resultRequestCode(399).cancelable(true).launch();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Skipped when the fragment is detached and has no context.
     */
    private static void showToast(final int messageId, final Context context) {
        if (context != null) {
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: arguments with PROFILE_MEDIA true, or any string under SPORT_LIST_ACTION, give
     * MediaDetailsActivity; null arguments or neither key give WSCSportListActivity.
     */
    public static Class<? extends Activity> getTargetActivity(final Bundle args) {
        return (args != null && (args.getBoolean("PROFILE_MEDIA", false) || args.getString("SPORT_LIST_ACTION") != null)) ? MediaDetailsActivity.class : WSCSportListActivity.class;
    }

    // Images are limited to 25 MB, other media to 4 GB; an empty file is rejected as well.
    private static boolean checkFileSize(boolean isImage, final long fileSize, final Activity activity) {
        long maxSize = isImage ? 26214400L : 4294967296L;
        // The limit itself counts as too large: a file of exactly 26214400 bytes is rejected as an
        // image.
        boolean isLarge = fileSize >= maxSize;
        if (isLarge && activity != null) {
            Toast.makeText(activity, activity.getString(R.string.tooLong, AppUtils.formatBytes(maxSize, activity)), Toast.LENGTH_SHORT).show();
        }
        // A zero-byte file fails even though it is under the limit, with its own toast; callers
        // treat true as a rejection.
        if (fileSize == 0) {
            if (activity != null) {
                Toast.makeText(activity, R.string.errorProcessingFile, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return isLarge;
    }

    /**
     * Decides by substring, so video/mp4 gives false and image/png gives true. Any other type
     * throws after a toast, but only when a context exists; with none it is treated as a
     * non-image.
     */
    private static boolean isImageContent(final String mimeType, final Context context) throws RidersException {
        if (mimeType.contains("video")) {
            return false;
        }
        if (mimeType.contains("image")) {
            return true;
        }
        if (context != null) {
            Toast.makeText(context, R.string.unsupportedContent, Toast.LENGTH_SHORT).show();
            throw new RidersException("Unsupported Content");
        }
        return false;
    }

    /**
     * Checks a widget result and reports to a callback. It applies the non-image size limit, then
     * for videos requires landscape shape, at least 360 pixels on each side and a duration of at
     * most 600000. Any exception during the checks is printed and ends the call without a message.
     */
    public static void handleWidgetResult(Fragment fragment, UploadcareWidgetResult taskResult, ServiceCallback callback) {
        if (taskResult.isSuccess()) {
            UploadcareFile file = taskResult.getUploadcareFile();
            try {
                if (checkFileSize(false, file.getSize(), fragment.getActivity())) {
                    showToast(R.string.mediaVideoLong, fragment.getContext());
                    return;
                }
                if (file.getVideoInfo() != null) {
                    int duration = file.getVideoInfo().getDuration();
                    int width = file.getVideoInfo().getVideo().getWidth();
                    int height = file.getVideoInfo().getVideo().getHeight();
                    // Only landscape videos up to a 16:9 aspect ratio are accepted
                    if (height > width || Double.compare(1.7777777777777777d, (double) width / height) < 0) {
                        showToast(R.string.tipVideoVertical, fragment.getContext());
                        return;
                    } else if (width >= 360 && height >= 360) {
                        if (duration > 600000) {
                            showToast(R.string.tipVideoLong, fragment.getContext());
                            return;
                        }
                    } else {
                        showToast(R.string.tipVideoQualityLow, fragment.getContext());
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The preview is a centre-cropped square sized to the screen width, e.g. 1080 by 1080
            // on a screen 1080 pixels wide.
            int previewSize = AppUtils.getScreenSize(fragment.getActivity()).width;
            String stringUrl = Urls.cdn(file.cdnPath().scaleCropCenter(previewSize, previewSize)).toString();
            callback.launch(getTargetActivity(fragment.getArguments()), file.getMimeType(), file.getUuid(), stringUrl);
            return;
        }
        // On failure the exception message is shown, or the literal Error when there is none.
        String msg = taskResult.getException() != null ? taskResult.getException().getMessage() : "Error";
        Toast.makeText(fragment.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks an uploaded file and moves on to the next screen. The type is decided first because
     * the image flag picks the size limit; an oversize or empty file shows the size or processing
     * toast and then the unsupported-content toast.
     */
    private void handleUploadResult(UploadcareWidgetResult taskResult) {
        String msg;
        boolean isImage;
        if (taskResult.isSuccess()) {
            UploadcareFile file = taskResult.getUploadcareFile();
            FragmentActivity activity = getActivity();
            try {
                isImage = isImageContent(file.getMimeType(), getActivity());
                if (checkFileSize(isImage, file.getSize(), activity)) {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.unsupportedContent, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            } catch (RidersException e) {
                e.printStackTrace();
                return;
            }
            // Checked only after validation; the toasts above check for it themselves. Nothing below
            // runs without one.
            if (activity == null) {
                return;
            }
            // Video limits apply only to non-images that carry video info; images skip them.
            if (!isImage && file.getVideoInfo() != null) {
                int duration = file.getVideoInfo().getDuration();
                int width = file.getVideoInfo().getVideo().getWidth();
                int height = file.getVideoInfo().getVideo().getHeight();
                // Posted videos may be at most 15 seconds long
                if (duration > 15000) {
                    showToast(R.string.mediaVideoLong, activity);
                    Analytics.trackEvent(AnalyticsCategory.POSTING, "Video : Error", "duration");
                    return;
                } else if (height < 360 || width < 360) {
                    showToast(R.string.tipVideoQualityLow, activity);
                    Analytics.trackEvent(AnalyticsCategory.POSTING, "Video : Error", "resolution");
                    return;
                }
            }
            Bundle args = getArguments();
            // Same target rule as getTargetActivity; choosing MediaDetailsActivity also lets
            // startNextActivity finish the host.
            Class<? extends Activity> intentClass = (args != null && (args.getBoolean("PROFILE_MEDIA", false) || args.getString("SPORT_LIST_ACTION") != null)) ? MediaDetailsActivity.class : WSCSportListActivity.class;
            int previewSize = AppUtils.getScreenSize(activity).width;
            String stringUrl = Urls.cdn(file.cdnPath().scaleCropCenter(previewSize, previewSize)).toString();
            // IS_VIDEO comes from the MIME type, not from whether video info is present.
            Intent intent = new Intent(activity, intentClass).putExtra("UPLOADCARE_FILE_ID", file.getUuid()).putExtra("UPLOADCARE_FILE_PREVIEW", stringUrl).putExtra("IS_VIDEO", file.getMimeType().contains("video"));
            startNextActivity(intent, intentClass == MediaDetailsActivity.class);
            return;
        }
        if (taskResult.getException() != null) {
            msg = taskResult.getException().getMessage();
        } else {
            msg = "Error";
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for either key, so a SPORT_LIST_ACTION string alone also counts; null arguments give
     * false.
     */
    public static boolean isProfileMediaRequest(Bundle arguments) {
        return arguments != null && (arguments.getBoolean("PROFILE_MEDIA", false) || arguments.getString("SPORT_LIST_ACTION") != null);
    }

    /**
     * All fragment arguments are copied onto the intent first, so the extras set after them win on
     * clashing keys.
     */
    private void startNextActivity(Intent intent, boolean finishIfKind) {
        Bundle args = getArguments();
        String mediaAction = null;
        if (args != null) {
            intent.putExtras(args);
            mediaAction = args.getString("SPORT_LIST_ACTION");
        }
        // When the arguments held no string under this key, a boolean true is put under it
        // instead.
        if (mediaAction == null) {
            intent.putExtra("SPORT_LIST_ACTION", true);
        }
        intent.putExtra("THUMBNAIL", this.thumbnail);
        // Request code 4 makes onActivityResult finish the host once that screen returns OK.
        startActivityForResult(intent, 4);
        // Profile media going to MediaDetailsActivity closes the host at once rather than waiting
        // for that result.
        if (finishIfKind && this.profileMedia) {
            getActivity().finish();
        }
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.ADD_MEDIA;
    }

    /**
     * Uploads the URI without storing it. On success the file is wrapped as a widget result with
     * no exception and checked by this instance's handleUploadResult, only when the given fragment
     * is an AddMediaFragment. On failure a processing-error toast appears if the fragment is still
     * attached, and progress is not shown.
     */
    public void uploadFile(final Fragment fragment, Uri trickFile, boolean isTrick, Intent intent, ServiceCallback callback, boolean reuseFromDevice) {
        new FileUploader(UploadcareWidget.getInstance().getUploadcareClient(), trickFile, fragment.getContext()).store(false).uploadAsync(new UploadFileCallback() {
            @Override
            public void onSuccess(final UploadcareFile file) {
                if (fragment instanceof AddMediaFragment) {
                    AddMediaFragment.this.handleUploadResult(new UploadcareWidgetResult(file, null, null));
                }
            }

            @Override
            public void onFailure(final UploadcareApiException exception) {
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    Toast.makeText(activity, R.string.errorProcessingFile, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressUpdate(final long bytesWritten, final long contentLength, final double progress) {
            }
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // -1 is Activity.RESULT_OK; results that are not OK are ignored for every request code,
        // including those meant for the superclass.
        if (resultCode == -1) {
            if (requestCode == 4) {
                getActivity().finish();
            } else if (requestCode == 399) {
                // A null result from the intent is dropped without a message.
                UploadcareWidgetResult uploadCareResult = UploadcareWidgetResult.fromIntent(data);
                if (uploadCareResult != null) {
                    handleUploadResult(uploadCareResult);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments on every creation, not from saved state.
        this.profileMedia = getArguments() != null && getArguments().getBoolean("PROFILE_MEDIA", false);
        if (savedInstanceState != null) {
            this.thumbnail = savedInstanceState.getString("THUMBNAIL");
            this.mimeType = savedInstanceState.getString("ADD_MEDIA_MIME");
            String fileUri = savedInstanceState.getString("NEWFILE_URI");
            if (fileUri != null) {
                this.fileUri = Uri.parse(fileUri);
            }
            this.done = savedInstanceState.getBoolean("DONE");
        }
        // A recreated share screen whose upload already started goes to the main screen instead of
        // showing the menu again.
        if (this.done && "android.intent.action.SEND".equals(getActivity().getIntent().getAction())) {
            BaseActivity.openMain(0, getActivity(), null);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without a parent there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.add_trick_menu, container, false);
        // The two colours form one state list, shared by the four pick buttons' text.
        ColorStateList textColor = AppUtils.buildColorStateList(getActivity(), R.color.whiteAlpha20, R.color.white);
        TextView tv = (TextView) root.findViewById(R.id.selectExistingMedia);
        tv.setOnClickListener(this.clickListener);
        tv.setTextColor(textColor);
        TextView tv2 = (TextView) root.findViewById(R.id.selectFacebookMedia);
        tv2.setOnClickListener(this.clickListener);
        tv2.setTextColor(textColor);
        TextView tv3 = (TextView) root.findViewById(R.id.selectInstagramMedia);
        tv3.setOnClickListener(this.clickListener);
        tv3.setTextColor(textColor);
        TextView tv4 = (TextView) root.findViewById(R.id.selectVkMedia);
        tv4.setOnClickListener(this.clickListener);
        tv4.setTextColor(textColor);
        ImageView iv = (ImageView) root.findViewById(R.id.makePhoto);
        iv.setOnClickListener(this.clickListener);
        iv.setImageDrawable(AppUtils.createStateListDrawable(getActivity(), R.drawable.make_photo, R.color.whiteAlpha20, R.color.white));
        ImageView iv2 = (ImageView) root.findViewById(R.id.makeVideo);
        // Profile media is image-only, so the record-video button is hidden.
        if (!this.profileMedia) {
            iv2.setOnClickListener(this.clickListener);
            iv2.setImageDrawable(AppUtils.createStateListDrawable(getActivity(), R.drawable.make_video, R.color.whiteAlpha20, R.color.white));
        } else {
            iv2.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A file shared into the app is uploaded once, right away
        if (getArguments() != null && getArguments().containsKey("android.intent.extra.STREAM") && !this.done) {
            // Set before uploading so that a later resume, or a recreation that restores DONE,
            // does not start the upload again.
            this.done = true;
            uploadFile(this, (Uri) getArguments().get("android.intent.extra.STREAM"), true, new Intent().putExtras(getArguments()), null, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a string because onCreate parses it back with Uri.parse.
        if (this.fileUri != null) {
            outState.putString("NEWFILE_URI", this.fileUri.toString());
        }
        outState.putString("ADD_MEDIA_MIME", this.mimeType);
        outState.putString("THUMBNAIL", this.thumbnail);
        outState.putBoolean("DONE", this.done);
    }
}
