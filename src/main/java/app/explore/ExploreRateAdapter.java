/*
 * Binds rate-prompt rows. Each item's edit-deadline string is read as the ordinal of a
 * RatingPrompt constant, and that constant binds the holder with the item.
 */
package app.explore;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Explorable;

import java.util.List;

import app.recycler2.HostContext;

import app.recycler2.BaseAdapter2;

import actions.RatingPrompt;
import app.prefs.AppUtils;

public class ExploreRateAdapter extends BaseAdapter2<RateHolder> {

    private final List<Explorable> items;

    public ExploreRateAdapter(HostContext host, List<Explorable> items) {
        super(host);
        this.items = items;
    }

    @Override
    public RateHolder onCreateViewHolder(ViewGroup parent) {
        return new RateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rate_text, parent, false));
    }

    @Override
    public void onBindViewHolder(RateHolder holder, int position) {
        // Items are offset by two, as positions 0 and 1 are the header and add-post rows.
        Explorable item = items.get(position - 2);
        bindRate(item, holder);
    }

    private void bindRate(Explorable item, RateHolder holder) {

        String ratingPromptString = item.getEditDeadline();

        // A null string yields IDLE; otherwise the ordinal comes from parseIntOrZero.
        int ordinal = (ratingPromptString == null) ? RatingPrompt.IDLE.ordinal() : AppUtils.parseIntOrZero(ratingPromptString);
        // An ordinal past the last constant also falls back to IDLE; with three constants, "7"
        // becomes IDLE.
        if (ordinal >= RatingPrompt.values().length) {
            ordinal = RatingPrompt.IDLE.ordinal();
        }

        RatingPrompt ratingPrompt = RatingPrompt.values()[ordinal];
        ratingPrompt.bind(holder, item);
    }
}
