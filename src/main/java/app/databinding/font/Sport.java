/*
 * Holds one sport row and lazily loads its categories through the session it is attached to.
 * attach stores both the session and the sport DAO. getCategories needs the session to reach
 * CategoryDao on its first call, while delete and refresh need the DAO. Each of them throws
 * DaoException if attach has not supplied them.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.CategoryDao;
import com.obretia.ride_allinone.model.SportDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Sport {
    private Long id;
    private String name;
    private Long iconId;
    private Integer position;
    private Boolean featured;
    private Boolean active;
    /**
     * Null until the first getCategories call; after that the list is kept and nothing here resets
     * it, so categories added later do not show up on this object.
     */
    private List<Category> categories;
    private transient DaoSession daoSession;
    private transient SportDao dao;

    public Sport() {
    }

    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getSportDao() : null;
    }

    public Sport(Long id) {
        this.id = id;
    }

    public Sport(Long id, String name, Long iconId, Integer position, Boolean featured, Boolean active) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.position = position;
        this.featured = featured;
        this.active = active;
    }


    public Integer getPosition() {
        return position;
    }

    public Long getId() {
        return id;
    }

    public Boolean getActive() {
        return active;
    }

    public Long getIconId() {
        return iconId;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public String getName() {
        return name;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setIconId(Long iconId) {
        this.iconId = iconId;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Queries outside the lock, then keeps only the first list stored. If two threads race, both
     * query, but every later caller sees the same list.
     */
    public List<Category> getCategories() {
        if (categories == null) {
            assertAttached();
            CategoryDao categoryDao = daoSession.getCategoryDao();
            // Uses the id as it is on the first call. Changing id later does not reload the list.
            List<Category> categoriesNew = categoryDao.findBySportId(id);
            synchronized (this) {
                if(categories == null) {
                    categories = categoriesNew;
                }
            }
        }
        return categories;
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
