/*
 * Lets the user pan and zoom an image under a square window the width of the screen, then sends
 * the visible area as a crop rectangle in source pixels. Two layout listeners record the heights
 * of the main view and the button area, and once both are known the dark bands above and below the
 * square are placed. When the image is ready its zoom range is set from stored aspect ratios, or
 * from a fit-to-width scale in square mode. The menu action builds the rectangle and a CropAction.
 * A string result opens the post screen with request code 4, which onActivityResult then handles.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.geometry.ZoomPoint;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.DebugLog;
import app.prefs.DebouncedClickListener;

import addmedia.AddMediaFragment;


import requests.ResponseType;

import app.analytics.AnalyticsCategory;
import app.analytics.Analytics;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.obretia.ride_allinone.view.davemorrissey.SubsamplingScaleImageView;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.task.CropAction;

public class ImageCropActivity extends BaseActivity {

    public static String SQUARE_EXTRA = "SQUARE";

    private SubsamplingScaleImageView imageView;
    private int verticalOffset;
    private int screenWidth;
    private int viewHeight;
    private int buttonHeight;
    private boolean cropMode;
    private boolean squareMode;

    private boolean isPortrait() {
        return imageView.getSWidth() < imageView.getSHeight();
    }

    /**
     * Swaps the dimensions for a sideways image because the view is centered in displayed
     * orientation. Integer division rounds down, so a 1081 by 720 source gives a center of 540 by
     * 360.
     */
    private PointF getImageCenter() {
        int width = imageView.getSWidth();
        int height = imageView.getSHeight();

        if (isRotated()) {
            int temp = width;
            width = height;
            height = temp;
        }

        return new PointF(width/2, height/2);
    }

    /**
     * True for any required rotation other than 0 or 180, such as 90 or 270, where width and
     * height trade places on screen.
     */
    private boolean isRotated() {
        return imageView.getRequiredRotation() != 0 && imageView.getRequiredRotation() != 180;
    }

    /**
     * With fromCrop set, the pair is written as h then w, so w 1080 and h 720 store [720,1080];
     * otherwise [1080,720]. The pair goes into the intent as a JSON string under API_RATIO.
     */
    public static void putCropRatio(Intent intent, int w, int h, boolean fromCrop, boolean sendAnalytics) {
        JSONArray ratio = new JsonArrayWrapper();
        int xratio = fromCrop ? h : w;
        int yratio = fromCrop ? w : h;
        ratio.put(xratio);
        ratio.put(yratio);

        if (sendAnalytics) {
            Analytics.trackEvent(AnalyticsCategory.POSTING, "Crop : Video : Value", String.format(Locale.US, "%.2f", (float)xratio/(float)xratio));
        }

        intent.putExtra("API_RATIO", ratio.toString());
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Scales the shorter source side to the screen width: a 2000 by 3000 portrait image on a 1080
     * screen gives 1080 / 2000 = 0.54.
     */
    public float getFitScale() {
        int vkSize = isPortrait() ? imageView.getSWidth() : imageView.getSHeight();
        return (float) screenWidth / (float)vkSize;
    }

    private void updateDarkBands() {
        // Each layout listener fills in only one of the two heights, so this waits until both have
        // arrived.
        if (viewHeight == 0 || buttonHeight == 0) {
            return;
        }

        // Centers the square in the space above the button area: a view of 1800, buttons of 200
        // and a width of 1080 give (1800 - 200 - 1080) / 2 = 260.
        verticalOffset = (viewHeight - buttonHeight - screenWidth) / 2;

        RelativeLayout.LayoutParams emptyTop = (RelativeLayout.LayoutParams)findViewById(R.id.imageCropDarkBottom).getLayoutParams();
        emptyTop.setMargins(0, screenWidth + verticalOffset, 0, 0);

        // The top band is as tall as the offset, and the same offset limits vertical panning, so
        // the image can't be dragged under it.
        RelativeLayout.LayoutParams emptyBottom = (RelativeLayout.LayoutParams)findViewById(R.id.imageCropDarkTop).getLayoutParams();
        emptyBottom.height = verticalOffset;

        imageView.setVerticalPanLimit(emptyBottom.height);
    }

    @Override
    protected void populateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 matches the post screen started in showResult.
        if (requestCode == 4) {

            if (resultCode == RESULT_OK) {
                finishWithResult();

            } else {
                // If the post screen didn't return OK, the local file at the path of any data it
                // returned is deleted.
                if (data != null && data.getData() != null) {
                    VideoCropActivity.deleteLocalFile(data.getData().getPath());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crop_image_activity);

        screenWidth = AppUtils.getScreenSize(this).width;
        squareMode = getIntent().getBooleanExtra(SQUARE_EXTRA, false);

        final View mainView = findViewById(R.id.imageCropMain);
        ViewTreeObserver mainViewTree = mainView.getViewTreeObserver();
        if (mainViewTree.isAlive()) {
            // Each listener removes itself on its first call, so it reads its height only once.
            mainViewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AppUtils.removeLayoutListener(mainView, this);
                    viewHeight = mainView.getHeight();
                    updateDarkBands();
                }
            });
        }

        final View buttonView = findViewById(R.id.imageCropButton);
        ViewTreeObserver buttonViewTree = buttonView.getViewTreeObserver();
        if (buttonViewTree.isAlive()) {
            buttonViewTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AppUtils.removeLayoutListener(buttonView, this);
                    // The button area counts the button plus its top and bottom margins.
                    buttonHeight = (int)(buttonView.getHeight() + 2*getResources().getDimension(R.dimen.imageCropButtonVerticalMargin));
                    updateDarkBands();
                }
            });
        }

        ActionBar supportBar = getSupportActionBar();
        if (supportBar != null) {
            supportBar.setDisplayHomeAsUpEnabled(true);
            supportBar.setTitle(R.string.mediaCrop);
            supportBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getColorCompat(this, R.color.wscAlmostBlack)));
        }

        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageCropView);

        imageView.setPanLimit(SubsamplingScaleImageView.PAN_LIMIT_OUTSIDE);
        imageView.setImage(ImageSource.uri(getIntent().getData().toString()));
        imageView.setOrientation(-1);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {

            @Override
            public void onReady() {
                double imageWidth = (double)imageView.getSWidth();
                double imageHeight = (double)imageView.getSHeight();

                double portraitAspectRatio = AppPrefs.getPortraitAspectRatio(ImageCropActivity.this);
                double landscapeAspectRatio = AppPrefs.getLandscapeAspectRatio(ImageCropActivity.this);

                double vkSize = isPortrait() ? imageWidth : imageHeight;

                // A landscape image that isn't rotated uses screenWidth / (landscapeRatio ×
                // height); with a ratio of 1.5, a height of 1000 and a width of 1080 that is 0.72.
                // Every other image uses screenWidth × portraitRatio / shorter side.
                float minScale = (float) (!isPortrait() && !isRotated()
                        ? screenWidth / (landscapeAspectRatio * vkSize)
                        : screenWidth / (vkSize / portraitAspectRatio));

                imageView.setMinScale(squareMode ? getFitScale() : minScale);

                // Raises the maximum to four times the computed minimum when it isn't already
                // above it, so zooming in stays possible.
                if (Float.compare(imageView.getMaxScale(), minScale) <= 0) {
                    imageView.setMaxScale(minScale * 4f);
                }

                imageView.animateScaleAndCenter(imageView.getMinScale(), getImageCenter())
                        .withEasing(1)
                        .start();
            }

            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

        });

        buttonView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                if (imageView == null) {
                    return;

                }
                float fitScale = getFitScale();
                // Toggles the view between the fit scale and the minimum scale, starting with the
                // fit scale. Square mode always uses the fit scale.
                float scale = squareMode || !cropMode ? fitScale : imageView.getMinScale();
                imageView.animateScaleAndCenter(scale, getImageCenter()).start();
                cropMode = !cropMode;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageView.recycle();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menuItemMediaNext);
        if (menuItem == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        View viewGroup = VideoCropActivity.createMenuActionView(menuItem, R.color.white);
        viewGroup.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                ImageViewState zp = imageView.getState();
                if (zp == null) return;

                float zoom = zp.getScale();

                // Crop rectangle in source image pixels
                int x0, y0, x1, y1;

                int h = imageView.getSHeight();
                int w = imageView.getSWidth();
                float tx = imageView.getTranslationHorizontal();
                float ty = imageView.getTranslationVertical();

                DebugLog.logDebug("RIDE_CROP_IMAGE", "w = " + w + " h = " + h + " tx = " + tx + " ty = " + ty);

                boolean rotated = isRotated();

                // A sideways image swaps the axes: vertical translation feeds x0 and horizontal
                // feeds y0. The side that is mirrored on screen is counted back from its far edge.
                if (rotated) {

                    x1 = (int) Math.min(w, screenWidth / zoom);
                    y1 = (int) Math.min(h, screenWidth / zoom);

                    if (isPortrait()) {
                        x0 = (int) Math.max(0, w - x1 - Math.abs(Math.min(0, ty/zoom)));
                        y0 = (int) Math.abs(Math.min(0, tx/zoom));

                    } else {
                        x0 = (int) Math.abs(Math.min(0, ty/zoom));
                        y0 = (int) Math.max(0, h - y1 - Math.abs(Math.min(0, tx/zoom)));
                    }

                } else {
                    // A negative translation means the image has moved left or up past the window
                    // edge, so dividing by zoom gives the hidden source pixels: tx of -400 at zoom
                    // 0.5 gives x0 = 800. A positive translation leaves the start at 0.
                    x0 = (int) Math.abs(Math.min(0, tx/zoom));
                    y0 = (int) Math.abs(Math.min(0, ty/zoom));
                    x1 = (int) Math.min(w, screenWidth / zoom);
                    y1 = (int) Math.min(h, screenWidth / zoom);
                }

                // Float.compare is positive only when the source side that runs vertically on
                // screen is longer than the visible square, that is, when the image overflows
                // above and below.
                float invisibleVKSize = Float.compare((float)(rotated ? w : h), screenWidth/zoom);

                if (invisibleVKSize > 0) {
                    // In that case the start is measured from the bottom of the dark top band
                    // rather than the view's top edge. With an offset of 260, ty of -140 and zoom
                    // 0.5, the start is (260 + 140) / 0.5 = 800.
                    if ((int)ty < verticalOffset) {
                        if (rotated) {
                            x0 = (int)(verticalOffset/zoom - ty/zoom);

                        } else {
                            y0 = (int)(verticalOffset/zoom - ty/zoom);
                        }
                    }
                }

                // For a half turn both starts are mirrored within the image: w 3000, x1 2160 and
                // x0 800 give 3000 - 2160 - 800 = 40.
                if (imageView.getRequiredRotation() == 180) {
                    y0 = h - y1 - y0;
                    x0 = w - x1 - x0;
                }

                JSONObject cropParameters = new JsonObjectWrapper();

                try {
                    cropParameters.put("SOURCE_URI", getIntent().getData().getPath());
                    cropParameters.put("RECT_X0", x0);
                    cropParameters.put("RECT_Y0", y0);
                    cropParameters.put("RECT_X1", x1);
                    cropParameters.put("RECT_Y1", y1);
                    cropParameters.put("ROTATE", imageView.getRequiredRotation());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CropAction task = new CropAction(cropParameters.toString(), getRequestHelper().newHandler("ImageCropAction"));
                getRequestHelper().cancelTask(task);

                Analytics.trackEvent(AnalyticsCategory.POSTING, "Crop : Tap", "photo");
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void showResult(ResponseType tag, String taskTag, String result) {
        if (tag == ResponseType.STRING) {
            try {
                // A null string result counts as a processing failure.
                if (result == null) {
                    Toast.makeText(this, R.string.errorProcessingFile, Toast.LENGTH_SHORT).show();
                    return;
                }

                JsonObjectWrapper response = new JsonObjectWrapper(result);

                Intent intent = getIntent();
                String fileOutput = response.getText("FILE_OUTPUT_URI");

                // The output URI goes in both as the intent data and as MEDIA_PATH, and the
                // incoming extras are copied over so the post screen sees the same request.
                Intent createPostIntent = new Intent(this, AddMediaFragment.getTargetActivity(intent.getExtras()))
                        .setData(Uri.parse(fileOutput))
                        .putExtra("MEDIA_PATH", fileOutput);

                createPostIntent.putExtras(intent.getExtras());

                int x1 = response.getInt("RECT_X1");
                int y1 = response.getInt("RECT_Y1");

                // The ratio is written into the post screen's intent from the width and height
                // returned by the crop. Analytics is not sent here.
                putCropRatio(createPostIntent, x1, y1, false, false);
                startActivityForResult(createPostIntent, 4);

                // Profile media requests close this screen right away instead of waiting for the
                // post screen's result.
                if (AddMediaFragment.isProfileMediaRequest(intent.getExtras())) {
                    finishWithResult();
                }

            } catch (JSONException e) {
                Toast.makeText(this, R.string.errorProcessingFile, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else if (tag == ResponseType.ERROR) {
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
        }
    }
}
