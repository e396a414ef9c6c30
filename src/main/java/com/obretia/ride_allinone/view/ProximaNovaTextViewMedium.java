/*
 * An AppCompatTextView for layout XML that sets its typeface to FontManager.getRegularFont() as
 * soon as it is constructed.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.fonts.FontManager;

public class ProximaNovaTextViewMedium extends AppCompatTextView {
	public ProximaNovaTextViewMedium(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeface();
	}

	private void setupTypeface() {
		setTypeface(FontManager.getRegularFont());
	}
}
