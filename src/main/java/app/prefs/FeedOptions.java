package app.prefs;

import com.obretia.ride_allinone.model.Explorable;

import java.util.ArrayList;

/**
 * Merges timestamp-paged media: older items are appended; newer ones go on top (or replace the list
 * when replaceOnRefresh), and then the list scrolls back to its start.
 */
public class FeedOptions implements ListDataController.ResultMerger<Explorable> {
    private final boolean replaceOnRefresh;

    public FeedOptions(boolean replaceOnRefresh) {
        this.replaceOnRefresh = replaceOnRefresh;
    }

    @Override
    public boolean merge(ArrayList<Explorable> existingData, ListDataController.PageResult<Explorable> pageResult, boolean toEnd) {
        ArrayList<Explorable> items = pageResult.items == null ? new ArrayList<>() : new ArrayList<>(pageResult.items);
        if (toEnd) {
            existingData.addAll(items);
            return false;
        }
        if (replaceOnRefresh) {
            existingData.clear();
        }
        existingData.addAll(0, items);
        return !items.isEmpty();
    }
}
