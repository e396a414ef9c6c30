package app.prefs;

import java.util.ArrayList;

/**
 * Merges pages of a list paged by "next" links: a bottom page is appended; a top page (a reload)
 * replaces the list, which then scrolls back to its start.
 */
public class CommentsStore<T> implements ListDataController.ResultMerger<T> {
    @Override
    public boolean merge(ArrayList<T> existingData, ListDataController.PageResult<T> pageResult, boolean toEnd) {
        if (!toEnd) {
            existingData.clear();
        }
        if (pageResult.items != null) {
            existingData.addAll(pageResult.items);
        }
        return !toEnd;
    }
}
