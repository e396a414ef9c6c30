package app.databinding.font;

import com.obretia.ride_allinone.model.CategoryDao;

import org.greenrobot.greendao.DaoException;

/**
 * Persisted category row. The DAO reference is transient, so it is never serialized and must be
 * restored through attach before delete or refresh.
 */
public class Category {
    private Integer sortOrder;
    private Long id;
    private Long parentId;
    private String name;
    private long position;
    private transient CategoryDao dao;

    public Category() {
    }

    /**
     * Guards every DAO call so a detached entity fails with a DaoException instead of a
     * NullPointerException.
     */
    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * A null session detaches the entity, after which delete and refresh throw.
     */
    public void attach(DaoSession daoSession) {
        dao = daoSession != null ? daoSession.getCategoryDao() : null;
    }

    public Category(Long id) {
        this.id = id;
    }

    public Category(Long id, String name, Long parentId, Integer sortOrder, long position) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.sortOrder = sortOrder;
        this.position = position;
    }


    public Integer getSortOrder() {
        return sortOrder;
    }

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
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
