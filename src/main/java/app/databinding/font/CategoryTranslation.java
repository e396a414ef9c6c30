/*
 * Holds one localized name and description for a category, keyed by locale and tied to a category
 * id. The DAO reference is set only by attach, and delete and refresh check it first, so they
 * throw DaoException on an entity that was never attached. No getter here loads the related
 * category.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.CategoryTranslationDao;

import org.greenrobot.greendao.DaoException;

public class CategoryTranslation {
    private Long id;
    private String name;
    private String locale;
    private String description;
    private long categoryId;
    /**
     * Transient, so Java serialization skips it; it stays null until attach receives a non-null
     * session.
     */
    private transient CategoryTranslationDao dao;

    public CategoryTranslation() {
    }

    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    /**
     * Passing null clears the DAO, which makes later delete and refresh calls throw.
     */
    public void attach(DaoSession daoSession) {
        dao = daoSession != null ? daoSession.getCategoryTranslationDao() : null;
    }

    /**
     * categoryId is a primitive long, so a translation always carries some category id, never
     * null.
     */
    public CategoryTranslation(Long id, String name, String locale, String description, long categoryId) {
        this.id = id;
        this.name = name;
        this.locale = locale;
        this.description = description;
        this.categoryId = categoryId;
    }


    public long getCategoryId() {
        return categoryId;
    }

    public String getDescription() {
        return description;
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

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void delete() {
        assertAttached();
        dao.delete(this);
    }

    public void refresh() {
        assertAttached();
        dao.refresh(this);
    }
}
