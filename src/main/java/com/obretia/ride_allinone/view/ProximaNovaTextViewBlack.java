/*
 * An AppCompatTextView that, when inflated from XML through its two-argument constructor, sets its
 * typeface to FontManager.getBlackFont().
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.fonts.FontManager;

public class ProximaNovaTextViewBlack extends AppCompatTextView {
	public ProximaNovaTextViewBlack(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeface();
	}

	private void setupTypeface() {
		setTypeface(FontManager.getBlackFont());
	}
}
