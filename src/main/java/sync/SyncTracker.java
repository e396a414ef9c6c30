/*
 * An in-memory trigram index of trick titles in the app language, used to rank search matches.
 * rebuildIndex fills it from the database, either from begin() at the start of a sync pass or
 * lazily from rank(). Between begin() and end(), a sync pass keeps it current through
 * trackTranslation and trackDeletion. rank() also rebuilds when the app language has changed since
 * the last build. Every method synchronizes on the single instance, so sync and search never
 * interleave their changes to the map.
 */
package sync;

import com.obretia.ride_allinone.RidersApplication;
import com.obretia.ride_allinone.model.TrickTranslationDao;

import app.databinding.font.TrickTranslation;
import app.prefs.AppComponent;
import app.prefs.AppPrefs;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The trick search index: the trigrams of each trick's title in the app language, kept in memory,
 * built from the database on first use and kept current by the trick sync.
 */
public class SyncTracker {
    private static SyncTracker instance;

    /**
     * Maps a trick id to the set of three-character pieces of its padded, normalised title.
     */
    private final Map<Long, Set<String>> trickTrigrams = new HashMap<>();
    /**
     * Set by rebuildIndex and end(); false sends the next begin() or rank() to a full rebuild.
     */
    private boolean built;
    /**
     * The language the index was built for. It stays null until the first rebuild, so begin() or
     * rank() must run before trackTranslation, which compares it.
     */
    private String language;

    public static synchronized SyncTracker getInstance() {
        if (instance == null) {
            instance = new SyncTracker();
        }
        return instance;
    }

    /** Starts a sync pass; the index is built first so the pass updates a complete index. */
    public synchronized void begin() {
        if (!built) {
            rebuildIndex();
        }
    }

    public synchronized void trackDeletion(long trickId) {
        trickTrigrams.remove(trickId);
    }

    /** The first translation of a trick drops its old entry; the one in the app language is indexed. */
    public synchronized void trackTranslation(TrickTranslation translation, boolean first) {
        if (first) {
            // Dropping the entry on a trick's first translation removes its old title, so a trick
            // whose new translations lack the app language ends up out of the index.
            trickTrigrams.remove(translation.getTrickId());
        }
        // Translations in other languages only take part through the removal above.
        if (language.equals(translation.getLocale())) {
            trickTrigrams.put(translation.getTrickId(), trigrams(translation.getName()));
        }
    }

    public synchronized void end() {
        // Marks the index as complete; begin() already built it if it was not.
        built = true;
    }

    /** Reads every trick title in the app language from the database. */
    public synchronized void rebuildIndex() {
        language = AppPrefs.getAppLanguage(RidersApplication.getInstance());
        // Clearing first means tricks that no longer have a title in this language drop out.
        trickTrigrams.clear();
        for (TrickTranslation translation : AppComponent.getComponent().getDaoSession().getTrickTranslationDao()
                .queryBuilder().where(TrickTranslationDao.Properties.Locale.eq(language)).list()) {
            trickTrigrams.put(translation.getTrickId(), trigrams(translation.getName()));
        }
        built = true;
    }

    /**
     * The tricks among trickIds whose title shares trigrams with the keyword, mapped to the number
     * shared; iterated from the lowest count to the highest (ties by id).
     */
    public synchronized TreeMap<Long, Integer> rank(Set<Long> trickIds, String keyword) {
        // A changed app language forces a full rebuild, so the next search after a language switch
        // uses the new titles.
        if (!built || !language.equals(AppPrefs.getAppLanguage(RidersApplication.getInstance()))) {
            rebuildIndex();
        }
        Set<String> wanted = trigrams(keyword);
        final Map<Long, Integer> scores = new HashMap<>();
        for (Long id : trickIds) {
            Set<String> have = trickTrigrams.get(id);
            // Ids without an indexed title are left out of the result.
            if (have == null) {
                continue;
            }
            int score = 0;
            for (String trigram : wanted) {
                if (have.contains(trigram)) {
                    score++;
                }
            }
            // Only tricks that share at least one trigram are kept. A keyword with no letters or
            // digits pads to two spaces and has no trigrams, so the result is empty.
            if (score > 0) {
                scores.put(id, score);
            }
        }
        // The comparator reads scores, so only ids present there can be keys. Ties are broken by
        // id so that tricks with equal scores stay separate keys instead of replacing each other.
        TreeMap<Long, Integer> result = new TreeMap<>((a, b) -> {
            int byScore = Integer.compare(scores.get(a), scores.get(b));
            return byScore != 0 ? byScore : Long.compare(a, b);
        });
        result.putAll(scores);
        return result;
    }

    private static Set<String> trigrams(String text) {
        Set<String> result = new HashSet<>();
        if (text == null) {
            return result;
        }
        // Runs of characters that are not letters or digits become one space, and the text is
        // padded with spaces. "Back-flip" becomes " back flip ", whose trigrams are " ba", "bac",
        // "ack", "ck ", "k f", " fl", "fli", "lip" and "ip ".
        String padded = " " + text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim() + " ";
        // A padded string of length n gives at most n-2 trigrams, fewer when some repeat, since
        // the result is a set.
        for (int i = 0; i + 3 <= padded.length(); i++) {
            result.add(padded.substring(i, i + 3));
        }
        return result;
    }
}
