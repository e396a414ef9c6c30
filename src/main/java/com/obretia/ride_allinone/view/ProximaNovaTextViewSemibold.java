/*
 * An AppCompatTextView whose two constructors, the XML one and the Context-only one used for
 * creating the view in code, both set the typeface to FontManager.getSemiboldFont().
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.fonts.FontManager;

public class ProximaNovaTextViewSemibold extends AppCompatTextView {
	public ProximaNovaTextViewSemibold(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeface();
	}

	private void setupTypeface() {
		setTypeface(FontManager.getSemiboldFont());
	}

    public ProximaNovaTextViewSemibold(Context context) {
        super(context);
        setupTypeface();
    }
}
