package app.explore;

import android.widget.TextView;

/**
 * Takes the views of a rate row; keeps no state.
 */
public class RateViews {

    /**
     * The views passed in are not kept.
     */
    public RateViews(TextView rateText, TextView rateYep, TextView rateNope) {
    }
}
