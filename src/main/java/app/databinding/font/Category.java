/*
 * Holds one category row: its id, name, sort sequence, trick count and owning sport id. The DAO
 * reference is set only through attach, and delete and refresh first check it, so calling them on
 * an entity that was never attached throws DaoException.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.CategoryDao;

import org.greenrobot.greendao.DaoException;

public class Category {
    private Integer trickCount;
    private Long id;
    private Long seq;
    private String name;
    private long sportId;
    /**
     * Transient, so Java serialization skips it and a deserialized copy starts detached.
     */
    private transient CategoryDao dao;

    public Category() {
    }

    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Passing null detaches the entity, after which delete and refresh throw.
     */
    public void attach(DaoSession daoSession) {
        dao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

    public Category(Long id) {
        this.id = id;
    }

    public Category(Long id, String name, Long seq, Integer trickCount, long sportId) {
        this.id = id;
        this.name = name;
        this.seq = seq;
        this.trickCount = trickCount;
        this.sportId = sportId;
    }


    public Integer getTrickCount() {
        return trickCount;
    }

    public Long getId() {
        return id;
    }

    public Long getSeq() {
        return seq;
    }

    public String getName() {
        return name;
    }

    public void setTrickCount(Integer trickCount) {
        this.trickCount = trickCount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSeq(Long seq) {
        this.seq = seq;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSportId() {
        return sportId;
    }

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
