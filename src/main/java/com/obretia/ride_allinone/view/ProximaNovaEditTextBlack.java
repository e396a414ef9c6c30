/*
 * An AppCompatEditText that, when inflated from XML through its two-argument constructor, sets its
 * typeface to FontManager.getBlackFont().
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.fonts.FontManager;

public class ProximaNovaEditTextBlack extends AppCompatEditText {
	public ProximaNovaEditTextBlack(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeface();
	}

	private void setupTypeface() {
		setTypeface(FontManager.getBlackFont());
	}
}
