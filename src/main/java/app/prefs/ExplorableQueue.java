package app.prefs;

import android.content.Context;

import com.obretia.ride_allinone.model.Explorable;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton that collects photo and video explorable ids and flushes them as views.
 */
public class ExplorableQueue {
  private Set<Long> photoIds = new HashSet<>();
  private Set<Long> videoIds = new HashSet<>();
  private static ExplorableQueue onlyInstance;

  private ExplorableQueue() {
  }

  /**
   * The lazy setup has no locking, so it is meant for use from one thread.
   */
  public static ExplorableQueue getInstance() {
    if (onlyInstance == null) {
      onlyInstance = new ExplorableQueue();
    }
    return onlyInstance;
  }

  /**
   * The ids are recorded as views and then cleared, so each id is recorded once per flush.
   */
  public void flushIds(Context context) {
    for (Long id : videoIds) {
      AppPrefs.addView(context, id, Explorable.ExplorableType.VIDEO.getValue());
    }
    videoIds.clear();
    for (Long id : photoIds) {
      AppPrefs.addView(context, id, Explorable.ExplorableType.PHOTO.getValue());
    }
    photoIds.clear();
  }

  /**
   * This queues the media id, and sorts by staff-pick rather than by media type.
   */
  public void addExplorable(Explorable explorable) {
    if (explorable.isStaffPick()) {
      photoIds.add(explorable.getMediaId());
    }
    else {
      videoIds.add(explorable.getMediaId());
    }

  }

  /**
   * The sets drop duplicates, so an id added twice before a flush counts only once.
   */
  public void addId(boolean isPhoto, long id) {

    if (isPhoto) {
      photoIds.add(id);
    }
    else {
      videoIds.add(id);
    }
  }


}
