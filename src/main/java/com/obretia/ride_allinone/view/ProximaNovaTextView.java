/*
 * An AppCompatTextView for layout XML that sets its typeface to FontManager.getLightFont() in its
 * constructor, so every instance starts out light.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.fonts.FontManager;

public class ProximaNovaTextView extends AppCompatTextView {
    public ProximaNovaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeface();
    }

    private void setupTypeface() {
        setTypeface(FontManager.getLightFont());
    }
}
