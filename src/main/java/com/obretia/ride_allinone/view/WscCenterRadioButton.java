/*
 * A radio button that draws its button image centred horizontally across the view instead of at
 * the start. The constructor keeps the android:button drawable and gives the superclass an empty
 * one. onDraw then paints the kept drawable with the current drawable state.
 */
package com.obretia.ride_allinone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.obretia.ride_allinone.R;

import app.prefs.AppUtils;

public class WscCenterRadioButton extends AppCompatRadioButton {
    Drawable buttonDrawable;
    Context context;

    public WscCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // A resource reference's raw value is '@' followed by the numeric id, so stripping '@'
        // leaves an id to parse, with R.drawable.empty as the default.
        String drawable = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "button");
        int buttonId = AppUtils.parseIntOrDefault(drawable.replace("@", ""), R.drawable.empty);

        buttonDrawable = this.context.getResources().getDrawable(buttonId);
        // super is called directly to bypass the override below, which would only replace the
        // stored drawable.
        super.setButtonDrawable(R.drawable.empty);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable buttonDrawable = this.buttonDrawable;
        if (buttonDrawable != null) {
            buttonDrawable.setState(getDrawableState());

            final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            final int height = buttonDrawable.getIntrinsicHeight();

            int y = 0;

            // Top gravity keeps y at 0. For example, a 100×60 view with a 24 px image centred
            // vertically gives y 18 and left 38.
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    y = getHeight() - height;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = (getHeight() - height) / 2;
                    break;
            }

            int buttonWidth = buttonDrawable.getIntrinsicWidth();
            int buttonLeft = (getWidth() - buttonWidth)/2;

            buttonDrawable.setBounds(buttonLeft, y, buttonWidth + buttonLeft, y + height);
            buttonDrawable.draw(canvas);
        }
    }

    @Override
    public void setButtonDrawable(int resid) {
        // Only the stored drawable changes; the superclass keeps its empty button.
        buttonDrawable = this.context.getResources().getDrawable(resid);
    }
}
