/*
 * Full-screen player for one video URL, with standard media controls. Playback starts as soon as
 * the video is prepared. Any playback error is logged to Logcat and Crashlytics, and the screen
 * then closes.
 */
package com.obretia.ride_allinone.controller;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import app.analytics.ScreenName;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obretia.ride_allinone.R;

/**
 * Plays the video at VIDEO_LINK_EXTRA full screen; SCREEN_NAME is the ScreenName ordinal tracked.
 */
public class VideoActivity extends BaseActivity {
    public static final String VIDEO_LINK_EXTRA = "VIDEO_LINK_EXTRA";

    /**
     * Reports a playback or data error under the given key.
     */
    public static void logError(String message, String key) {
        // The key doubles as the Logcat tag and as the prefix of the recorded exception's message,
        // for example "VIDEO_ACTIVITY_ERROR: Code: 1 -1004".
        Log.e(key, message);
        try {
            FirebaseCrashlytics.getInstance().recordException(new Exception(key + ": " + message));
        } catch (IllegalStateException noFirebaseApp) {
            // Crashlytics is not set up in this process: the log line above is all there is
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar; the action bar is hidden separately below when
        // there is one.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.video_activity);
        final VideoView videoView = (VideoView) findViewById(R.id.videoActivityView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener((mp, what, extra) -> {
            logError("Code: " + what + " " + extra, "VIDEO_ACTIVITY_ERROR");
            finish();
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
        videoView.setOnPreparedListener(mp -> videoView.start());
        // VIDEO_LINK_EXTRA is required, because Uri.parse throws on null.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(VIDEO_LINK_EXTRA)));
    }

    @Override
    protected ScreenName getScreenName() {
        int screen = getIntent().getIntExtra("SCREEN_NAME", -1);
        // SCREEN_NAME here is an ordinal, unlike the name string TextEditorActivity takes. It must
        // be a valid index into ScreenName.values(), and -1 or no extra means nothing is tracked.
        return screen < 0 ? null : ScreenName.values()[screen];
    }
}
