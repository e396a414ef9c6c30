/*
 * Holds one localized name and description of a sport and lazily resolves the parent Sport.
 * getSport caches the loaded Sport together with the key it was loaded for, and reloads whenever
 * sportId has changed since then. setSport sets the object, the id and the cached key together
 * under the lock, so the cache matches the id. Loading needs attach first, while delete and
 * refresh need the DAO that attach sets.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.SportDao;
import com.obretia.ride_allinone.model.SportTranslationDao;

import org.greenrobot.greendao.DaoException;

public class SportTranslation {
    private Long id;
    private String locale;
    private String description;
    private String name;
    private long sportId;
    private Sport sport;
    /**
     * Key the cached sport was loaded for; null means nothing has been resolved yet.
     */
    private transient Long resolvedSportId;
    private transient DaoSession session;
    private transient SportTranslationDao dao;

    public SportTranslation() {
    }

    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        dao = daoSession != null ? daoSession.getSportTranslationDao() : null;
    }

    public SportTranslation(Long id, String locale, String description, String name, long sportId) {
        this.id = id;
        this.locale = locale;
        this.description = description;
        this.name = name;
        this.sportId = sportId;
    }


    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public String getDescription() {
        return description;
    }

    /** To-one relationship, resolved on first access. */
    public Sport getSport() {
        final long __key = this.sportId;
        // Example: after getSport loads sport 3, setSportId(5) leaves resolvedSportId at 3, which
        // differs from key 5, so the next call loads sport 5. The check uses equals on a boxed
        // Long because == would compare references.
        if (resolvedSportId == null || !resolvedSportId.equals(__key)) {
            assertAttached();
            SportDao targetDao = session.getSportDao();
            // load returns null when no row has this key. That null is cached with the key, so
            // later calls with the same key return null without querying again.
            Sport sportNew = targetDao.load(__key);
            synchronized (this) {
                sport = sportNew;
                resolvedSportId = __key;
            }
        }
        return sport;
    }

    public long getSportId() {
        return sportId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Null is rejected because sportId is a primitive long. The sport's id is unboxed, so a sport
     * with no id yet throws NullPointerException here.
     */
    public void setSport(Sport sport) {
        if (sport == null) {
            throw new DaoException("To-one property 'sportId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.sport = sport;
            sportId = sport.getId();
            resolvedSportId = sportId;
        }
    }

    /**
     * Leaves the cached sport untouched; getSport sees the change through resolvedSportId and
     * reloads.
     */
    public void setSportId(long sportId) {
        this.sportId = sportId;
    }

    public void delete() {
        assertAttached();
        dao.delete(this);
    }

    public void refresh() {
        assertAttached();
        dao.refresh(this);
    }
}
