/*
 * Holds one sub-trick row: a trick id and a position, plus lazy loading of the referenced Trick.
 * getTrick caches the loaded trick with the key it came from and reloads whenever trickId changes.
 * Loading and the DAO need attach first.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.SubTrickDao;
import com.obretia.ride_allinone.model.TrickDao;

import org.greenrobot.greendao.DaoException;

public class SubTrick {
    private Long id;
    private Long trickId;
    private Long position;
    private Trick trick;
    /**
     * Key of the cached trick. Null means nothing has been resolved yet, or the last resolve used
     * a null trickId.
     */
    private transient Long resolvedTrickId;
    private transient DaoSession daoSession;
    private transient SubTrickDao dao;

    public SubTrick() {
    }

    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getSubTrickDao() : null;
    }

    public SubTrick(Long id, Long trickId, Long position) {
        this.id = id;
        this.trickId = trickId;
        this.position = position;
    }


    /** To-one relationship, resolved on first access. */
    public Trick getTrick() {
        // Here the key is a boxed Long. If trickId is null, resolvedTrickId becomes null after
        // loading, so every call loads again.
        final Long __key = this.trickId;
        if (resolvedTrickId == null || !resolvedTrickId.equals(__key)) {
            assertAttached();
            TrickDao targetDao = daoSession.getTrickDao();
            Trick trickNew = targetDao.load(__key);
            synchronized (this) {
                trick = trickNew;
                resolvedTrickId = __key;
            }
        }
        return trick;
    }

    public Long getPosition() {
        return position;
    }

    public Long getTrickId() {
        return trickId;
    }

    public Long getId() {
        return id;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setTrickId(Long trickId) {
        this.trickId = trickId;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
