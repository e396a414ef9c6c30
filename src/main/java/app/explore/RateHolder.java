/*
 * Holds the yep, nope, prompt text and icon views of a rate row, found once by id so RatingPrompt
 * binders can fill them without further lookups.
 */
package app.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obretia.ride_allinone.R;

import app.recycler2.BaseHolder;

public class RateHolder extends BaseHolder {

    public final TextView yepText;
    public final TextView nopeText;
    public final TextView rateText;
    public final ImageView rateIcon;

    public RateHolder(View itemView) {
        super(itemView);
        yepText = (TextView) itemView.findViewById(R.id.rateYep);
        nopeText = (TextView) itemView.findViewById(R.id.rateNope);
        rateText = (TextView) itemView.findViewById(R.id.rateText);
        rateIcon = (ImageView) itemView.findViewById(R.id.rateIcon);
    }
}
