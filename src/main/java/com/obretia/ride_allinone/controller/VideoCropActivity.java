/*
 * Plays the video at the launching intent's data URI in a TextureView and lets the user switch
 * between a cropped preview and a full-square preview before a copy request is built from the
 * menu. onCreate measures the media, picks a crop orientation and sizes the texture through
 * refreshLayout. onResume creates a fresh MediaPlayer and registers the surface listener, and
 * onSurfaceTextureAvailable then binds, starts playback and wires the toggle. fullFrame is shared
 * by the toggle, the saved state and getOutputRatio. onPause releases the player, so each resume
 * works with a new one.
 */
package com.obretia.ride_allinone.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.media.MediaInfo;
import requests.ResponseType;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.trick.ServiceCallback;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.task.ActionRequest;

public class VideoCropActivity extends BaseActivity implements TextureView.SurfaceTextureListener, ServiceCallback {
    /**
     * Chosen in onCreate from the displayed sides: VERTICAL when wider than tall, HORIZONTAL when
     * taller than wide, SQUARE when equal. It decides which side getCropRatio clamps and which
     * side scaleForRatio or inverseScaleForRatio changes.
     */
    public enum CropOrientation {
        VERTICAL,
        HORIZONTAL,
        SQUARE
    }

    private TextureView textureView;
    /**
     * Media sides as displayed: for media whose orientation is not HORIZONTAL, onCreate swaps
     * width and height before storing them.
     */
    private float mediaHeight;
    private float mediaWidth;
    private MediaPlayer mediaPlayer;
    /**
     * True while the texture fills the square holder under a stretching transform; it makes
     * getOutputRatio return 1 and is restored from saved state under mediaRatioKey.
     */
    private boolean fullFrame;
    private CropOrientation cropOrientation;
    /**
     * Used as the Bundle key for fullFrame and as the JSON key for the output ratio in the copy
     * request.
     */
    public static String mediaRatioKey = "MEDIA_RATIO";
    /**
     * Filled from a STRING service result and carried across recreation under THUMBNAIL.
     */
    private String thumbnailPath;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            fullFrame = savedInstanceState.getBoolean(mediaRatioKey);
            thumbnailPath = savedInstanceState.getString("THUMBNAIL");
        }

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(R.string.mediaCrop);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColorCompat(this, R.color.wscAlmostBlack)));
        }

        setContentView(R.layout.media_crop);

        MediaInfo mediaInfo = MediaInfo.from(this, getIntent().getData());

        // Swapping here keeps every later ratio as displayed height over displayed width.
        if (mediaInfo.getOrientation() == MediaInfo.MediaOrientation.HORIZONTAL) {
            mediaWidth = mediaInfo.getWidth();
            mediaHeight = mediaInfo.getHeight();
        } else {
            mediaWidth = mediaInfo.getHeight();
            mediaHeight = mediaInfo.getWidth();
        }

        // Worked example: with displayed sides of 1920 by 1080, mediaWidth is larger, so the
        // orientation is VERTICAL.
        cropOrientation = mediaWidth > mediaHeight ? CropOrientation.VERTICAL : mediaHeight > mediaWidth ? CropOrientation.HORIZONTAL : CropOrientation.SQUARE;

        textureView = (TextureView) findViewById(R.id.mediaCropTexture);

        // The holder's height is set to the screen width; the texture inside is then sized by
        // refreshLayout.
        int finalTextureSize = AppUtils.getScreenSize(this).width;
        ViewGroup.LayoutParams layoutParams = findViewById(R.id.mediaCropTextureHolder).getLayoutParams();
        layoutParams.height = finalTextureSize;

        // Sizes the texture to the crop ratio first, so a restored full-frame state can then
        // stretch it to the square.
        refreshLayout();

        if (fullFrame) {
            applyTransform(finalTextureSize, finalTextureSize, true);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        try {
            // The player exists only between onResume and onPause, so a surface that arrives
            // without one is left unbound.
            if (mediaPlayer == null) {
                return;
            }

            // The data source and surface must be set before the synchronous prepare, and start
            // only follows a successful prepare.
            mediaPlayer.setDataSource(this, getIntent().getData());
            Surface surfc = new Surface(surface);
            mediaPlayer.setSurface(surfc);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.start();

            // This is wired only after playback starts, so an exception above leaves the crop
            // button without a listener. Taps within 500 ms are debounced.
            findViewById(R.id.mediaCropButton).setOnClickListener(new DebouncedClickListener(500L) {
                @Override
                public void onClicked(View view) {
                    Analytics.trackEvent(AnalyticsCategory.POSTING, "Crop : Tap", "video");
                    int finalTextureSize = AppUtils.getScreenSize(VideoCropActivity.this.getActivity()).width;

                    // Cropped to full: stretch to the square and resize the texture. Full to
                    // cropped: reset to the identity matrix and let refreshLayout restore the
                    // cropped size and any clamping transform.
                    if (!fullFrame) {
                        applyTransform(finalTextureSize, finalTextureSize, true);
                    } else {
                        textureView.setTransform(new Matrix());
                        refreshLayout();
                    }

                    // The flag is flipped after the layout change, so each branch above sees the
                    // state that is being left.
                    fullFrame = !fullFrame;
                }
            });
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }

        // Registered outside the try, so tap-to-pause is set even when preparing the player
        // failed.
        textureView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Returns displayed height over width, clamped to the app's aspect limits. Wide media are
     * raised to the portrait limit when below it, and tall media are lowered to the landscape
     * limit when above it. SQUARE returns 1. For example, 1920 by 1080 gives 0.5625, which would
     * become 0.8 if the portrait limit were 0.8. Both fields are floats, so a zero width gives
     * infinity or NaN rather than an exception.
     */
    private double getCropRatio() {
        double cropRatio = mediaHeight / mediaWidth;

        if (cropOrientation == CropOrientation.VERTICAL && Double.compare(cropRatio, AppPrefs.getPortraitAspectRatio(this)) < 0) {
            cropRatio = AppPrefs.getPortraitAspectRatio(this);
        } else if (cropOrientation == CropOrientation.HORIZONTAL && Double.compare(cropRatio, AppPrefs.getLandscapeAspectRatio(this)) > 0) {
            cropRatio = AppPrefs.getLandscapeAspectRatio(this);
        }

        return cropRatio;
    }

    /**
     * turns is the target width and squares the target height, as passed on to setTextureSize.
     * Only one axis is scaled: x for HORIZONTAL media, y otherwise. Example: VERTICAL 1920 by 1080
     * on a 1080-wide screen, called with 1080 and 1080, gives a y factor of
     * (1080/1080)/(1080/1920) ≈ 1.78.
     */
    private void applyTransform(int turns, int squares, boolean resizeNextFrame) {
        float turnFactor = 1;
        float squareFactor;

        if (cropOrientation == CropOrientation.HORIZONTAL) {
            turnFactor = (squares / mediaWidth) / (turns / mediaHeight);
            squareFactor = 1;
        } else {
            squareFactor = (turns / mediaHeight) / (squares / mediaWidth);
        }

        // The pivot comes from the cropped texture size, not from the sizes passed in. In the
        // example above, centerX is (int)(1080*0.5625)/2 = 303 and centerY is 1080/2 = 540.
        int centerX = scaleForRatio(AppUtils.getScreenSize(this).width, getCropRatio()) / 2;
        int centerY = inverseScaleForRatio(AppUtils.getScreenSize(this).width, getCropRatio()) / 2;

        Matrix matrix = new Matrix();
        matrix.setScale(turnFactor, squareFactor, centerX, centerY);
        textureView.setTransform(matrix);

        // syncTextureSize passes false because refreshLayout has already set the size.
        if (resizeNextFrame) {
            setTextureSize(turns, squares);
        }
    }

    /**
     * When clamping changed the ratio, the frame is scaled to fill the clamped box. When the ratio
     * is unchanged, no transform is applied here and the current matrix stays.
     */
    private void syncTextureSize() {
        double realCropRatio = mediaHeight / mediaWidth;
        double cropRatio = getCropRatio();

        if (Double.compare(realCropRatio, cropRatio) != 0) {
            applyTransform(scaleForRatio(AppUtils.getScreenSize(this).width, cropRatio),
                    inverseScaleForRatio(AppUtils.getScreenSize(this).width, cropRatio), false);
        }
    }

    /**
     * Builds RelativeLayout parameters, so the texture is expected to sit in a RelativeLayout,
     * where it is centred.
     */
    private void setTextureSize(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        textureView.setLayoutParams(layoutParams);
    }

    /**
     * Example: VERTICAL media with ratio 0.5625 on a 1080-wide screen gives a texture of 607 by
     * 1080. HORIZONTAL media with ratio r give 1080 by 1080/r.
     */
    private void refreshLayout() {
        double cropRatio = getCropRatio();
        int finalTextureSize = AppUtils.getScreenSize(this).width;
        int turns = scaleForRatio(finalTextureSize, cropRatio);
        int squares = inverseScaleForRatio(finalTextureSize, cropRatio);

        setTextureSize(turns, squares);

        syncTextureSize();
    }

    /**
     * Only VERTICAL changes the value, and the int cast truncates it. The HORIZONTAL counterpart
     * is inverseScaleForRatio.
     */
    public int scaleForRatio(int target, double ratio) {
        return cropOrientation == CropOrientation.VERTICAL ? (int) (target * ratio) : target;
    }

    private int inverseScaleForRatio(int target, double ratio) {
        return cropOrientation == CropOrientation.HORIZONTAL ? (int) (target / ratio) : target;
    }

    @Override
    protected void populateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.next, menu);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Nulling the player makes a later surface callback return early until onResume creates a
        // new player.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mediaPlayer = new MediaPlayer();
        // Registering the listener again lets the fresh player be bound to the texture's surface.
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menuItemMediaNext);

        // Without the Next item there is no action view to wire, so the default handling applies.
        if (menuItem == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        createMenuActionView(menuItem, R.color.white)
                .setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        // FILE_SIZE falls back to 0 when the extra is absent. A JSONException only
                        // prints, and the request is still built from whatever keys were stored.
                        JSONObject properties = new JsonObjectWrapper();

                        try {
                            properties.put("SOURCE_URI", getIntent().getData().toString());
                            properties.put("FILE_SIZE", getIntent().getLongExtra("FILE_SIZE", 0L));
                            properties.put(mediaRatioKey, getOutputRatio());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        final ActionRequest copyActionRequest = new ActionRequest(properties.toString(), getRequestHelper().newHandler("VideoCopyAction"));
                        getRequestHelper().cancelTask(copyActionRequest);
                    }
                });

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Ratio sent with the copy request; 1 when the full frame is shown.
     */
    private float getOutputRatio() {
        return (float) (fullFrame ? 1D : getCropRatio());
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 4, a success result is passed up and the screen finishes. Any other
        // result deletes the returned data path and the THUMBNAIL file named in data.
        switch(requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (data.getData() != null) {
                        deleteLocalFile(data.getData().getPath());
                    }

                    deleteLocalFile(data.getStringExtra("THUMBNAIL"));
                }
        }
    }

    /**
     * A null path or a missing file is skipped. The delete result is not checked.
     */
    public static void deleteLocalFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

        }
    }

    /**
     * The item's action view must be a TextView. The 10 dp padding is converted with the screen
     * density; for example, a density of 3 gives 30 px on each side.
     */
    public static TextView createMenuActionView(MenuItem item, int textColorRes) {
        float pathDensity = item.getActionView().getContext().getResources().getDisplayMetrics().density;
        TextView actionView = (TextView) item.getActionView();
        actionView.setText(item.getTitle());
        AppUtils.setTextColorRes(actionView,  textColorRes);
        actionView.setPadding((int) (10 * pathDensity), (int) (10 * pathDensity), (int) (10 * pathDensity), (int) (10 * pathDensity));
        return actionView;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("THUMBNAIL", thumbnailPath);
        outState.putBoolean(mediaRatioKey, fullFrame);
    }

    @Override
    public void showResult(ResponseType type, String tag, String result) {
        // ERROR results are shown as a toast. STRING results are parsed for the thumbnail path,
        // and a parse failure only prints. Other types are ignored.
        if (type == ResponseType.ERROR) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        } else if (type == ResponseType.STRING) {

            try {
                JsonObjectWrapper outerObject = new JsonObjectWrapper(result);
                thumbnailPath = outerObject.getText("THUMBNAIL");
                outerObject.getText("FILE_OUTPUT_URI");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean launch(Class<? extends Activity> aClass, String s, String s1, String s2) {
        return false;
    }

    @Override
    public boolean isAllowed(String url) {
        return false;
    }

}
