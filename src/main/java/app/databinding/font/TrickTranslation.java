/*
 * Holds one localized name, description and summary of a trick and lazily resolves the parent
 * Trick. getTrick caches the loaded trick together with the key used, and reloads when trickId no
 * longer matches that key. setTrick updates the object, the id and the cached key together under
 * the lock. The lazy load, delete and refresh all throw DaoException before attach.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.TrickDao;
import com.obretia.ride_allinone.model.TrickTranslationDao;

import org.greenrobot.greendao.DaoException;

public class TrickTranslation {
    private Long id;
    private String name;
    private String locale;
    private String description;
    private String summary;
    private long trickId;
    private Trick trick;
    /**
     * Key the cached trick was loaded for; null means no trick has been resolved yet.
     */
    private transient Long resolvedTrickId;
    private transient DaoSession session;
    private transient TrickTranslationDao dao;

    public TrickTranslation() {
    }

    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        dao = daoSession != null ? daoSession.getTrickTranslationDao() : null;
    }

    /**
     * Leaves trickId at 0, so getTrick would load key 0 unless trickId is set first.
     */
    public TrickTranslation(Long id) {
        this.id = id;
    }

    public TrickTranslation(Long id, String name, String locale, String description, String summary, long trickId) {
        this.id = id;
        this.name = name;
        this.locale = locale;
        this.description = description;
        this.summary = summary;
        this.trickId = trickId;
    }


    public String getSummary() {
        return summary;
    }

    public Long getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public String getName() {
        return name;
    }

    /** To-one relationship, resolved on first access. */
    public Trick getTrick() {
        final long __key = this.trickId;
        // Example: with trick 4 cached, setTrickId(9) makes resolvedTrickId 4 differ from 9, so
        // this call loads trick 9. Equals is used because both sides are boxed Longs.
        if (resolvedTrickId == null || !resolvedTrickId.equals(__key)) {
            assertAttached();
            TrickDao targetDao = session.getTrickDao();
            // Returns null if no trick has this key, and that null is cached until trickId
            // changes.
            Trick trickNew = targetDao.load(__key);
            synchronized (this) {
                trick = trickNew;
                resolvedTrickId = __key;
            }
        }
        return trick;
    }

    public long getTrickId() {
        return trickId;
    }

    public String getDescription() {
        return description;
    }

    public void delete() {
        assertAttached();
        dao.delete(this);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null is refused because trickId is a primitive long. A trick whose id is still null throws
     * NullPointerException when the id is unboxed.
     */
    public void setTrick(Trick trick) {
        if (trick == null) {
            throw new DaoException("To-one property 'trickId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.trick = trick;
            trickId = trick.getId();
            resolvedTrickId = trickId;
        }
    }

    /**
     * The cached trick is kept; the next getTrick call sees the key mismatch and reloads.
     */
    public void setTrickId(long trickId) {
        this.trickId = trickId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void refresh() {
        assertAttached();
        dao.refresh(this);
    }
}
