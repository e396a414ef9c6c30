/*
 * Shows progress by stretching the progress image of the rounded_progress_bar layout to a fraction
 * of the bar's width, with both images tinted through AppUtils. setProgress only stores the
 * fraction. The width is applied when onSizeChanged runs, so a value set after layout shows up
 * only on the next size change.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.os.Build;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obretia.ride_allinone.R;

import app.prefs.AppUtils;

public class RoundedProgressBar extends RelativeLayout {
    private Context context;
    private int width;

    private float progress;

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.rounded_progress_bar, this);
        setBgColor(R.color.wscAlmostBlack);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // The resize runs in a Runnable posted 5 ms later: a bar 300 px wide at progress 0.5 gets
        // a 150 px line.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                View progressLine = findViewById(R.id.progress);
                RelativeLayout.LayoutParams progressLp = (RelativeLayout.LayoutParams) progressLine.getLayoutParams();
                progressLp.width = (int) ((float) width * progress);
                // The line is never narrower than the bar's height: at height 12, progress 0.02 of
                // 300 px gives 6, which is raised to 12.
                if (progressLp.width <= h) {
                    progressLp.width = h;
                }
                progressLine.setLayoutParams(progressLp);
                if (Build.VERSION.SDK_INT >= 19) {
                    TransitionManager.beginDelayedTransition(RoundedProgressBar.this);
                }
            }
        }, 5);
    }

    public void setBgColor(int colorId) {
        View background = findViewById(R.id.background);
        AppUtils.tintDrawable(context, ((ImageView) background).getDrawable(), colorId);
    }

    public void setColor(int colorId) {
        View line = findViewById(R.id.progress);
        AppUtils.tintDrawable(context, ((ImageView) line).getDrawable(), colorId);
    }

    public void setProgress(float percents) {
        // Values outside 0 to 1, such as 1.5 or -0.1, are ignored and the previous fraction is
        // kept; it starts at 0.
        if (percents <= 1 && percents >= 0) {
            progress = percents;
        }
    }
}
