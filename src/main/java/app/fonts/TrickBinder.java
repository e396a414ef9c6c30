/*
 * Styles a trick name label by the trick's difficulty and wires a click on its container to the
 * given listener.
 */
package app.fonts;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obretia.ride_allinone.R;

import actions.ItemClickListener;

import app.databinding.font.TrickTranslation;
import app.prefs.DebouncedClickListener;
import app.trick.DifficultyLevel;

import java.util.Locale;

public class TrickBinder {

    /**
     * Starts from the easy style, and the switch changes it only for INTERMEDIATE, ADVANCED and
     * PRO, so any other level keeps it. isButtonEnabled chooses the colored text when true and the
     * white variant when false, while the background depends on difficulty alone. Example: a
     * disabled ADVANCED trick gets trick_button_hard_text_white on trick_name_bg_selector_hard.
     */
    public static void bindTrickName(boolean isButtonEnabled, View view, TextView tv, TrickTranslation trickTranslation, Context ctx, ItemClickListener listener) {
        tv.setVisibility(View.VISIBLE);
        // Locale.US gives the same upper-case result whatever the device locale is.
        tv.setText(trickTranslation.getName().toUpperCase(Locale.US));

        int color = isButtonEnabled ? R.color.trick_button_easy_text : R.color.trick_button_easy_text_white;
        int background = R.drawable.trick_name_bg_selector_easy;
        switch (DifficultyLevel.fromTrickInfo(trickTranslation.getTrick())) {
            case INTERMEDIATE:
                color = isButtonEnabled ? R.color.trick_button_medium_text : R.color.trick_button_medium_text_white;
                background = R.drawable.trick_name_bg_selector_medium;
                break;
            case ADVANCED:
                color = isButtonEnabled ? R.color.trick_button_hard_text : R.color.trick_button_hard_text_white;
                background = R.drawable.trick_name_bg_selector_hard;
                break;
            case PRO:
                color = isButtonEnabled ? R.color.trick_button_pro_text : R.color.trick_button_pro_text_white;
                background = R.drawable.trick_name_bg_selector_pro;
                break;
        }
        tv.setTextColor(ctx.getResources().getColorStateList(color));
        view.setBackgroundResource(background);
        tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The click goes on the container view, not the label, and hands the captured
        // trickTranslation to the listener.
        view.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                listener.onItemClick(trickTranslation);
            }
        });
    }
}
