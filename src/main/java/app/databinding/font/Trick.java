/*
 * Holds one trick row and lazily resolves related data through the attached session: the parent
 * Category by categoryId, and lists of translations, progress entries and sub-tricks fetched with
 * this trick's id. The to-one getter reloads whenever categoryId differs from the key it last
 * resolved. Each list getter queries once and caches the result, and only progresses and subTricks
 * can be cleared to force a reload. Any getter that needs to query, and delete and refresh, throw
 * DaoException until attach has supplied a session.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.CategoryDao;
import com.obretia.ride_allinone.model.ProgressDao;
import com.obretia.ride_allinone.model.SubTrickDao;
import com.obretia.ride_allinone.model.TrickDao;
import com.obretia.ride_allinone.model.TrickTranslationDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class Trick {
    private Long id;
    private String name;
    private Long iconId;
    private String imageUrl;
    private Long minLevel;
    private Long maxLevel;
    private Boolean premium;
    private Boolean completed;
    private long categoryId;
    /**
     * Cached to-many lists: null means not loaded yet. Once set, they stay until cleared.
     */
    private List<TrickTranslation> translations;
    private List<Progress> progresses;
    private List<SubTrick> subTricks;
    private Category category;
    /**
     * Category key the cached category was loaded for; null until the first resolve.
     */
    private transient Long resolvedCategoryId;
    private transient DaoSession session;
    private transient TrickDao dao;

    public Trick() {
    }

    private void assertAttached() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void refresh() {
        assertAttached();
        dao.refresh(this);
    }

    /**
     * Stores the session for the lazy getters and the trick DAO for delete and refresh. Passing
     * null clears both.
     */
    public void attach(DaoSession daoSession) {
        this.session = daoSession;
        dao = daoSession != null ? daoSession.getTrickDao() : null;
    }

    public Trick(Long id) {
        this.id = id;
    }

    public Trick(Long id, String name, Long iconId, String imageUrl, Long minLevel, Long maxLevel, Boolean premium, Boolean completed, long categoryId) {
        this.id = id;
        this.name = name;
        this.iconId = iconId;
        this.imageUrl = imageUrl;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.premium = premium;
        this.completed = completed;
        this.categoryId = categoryId;
    }


    /** To-one relationship, resolved on first access. */
    public Category getCategory() {
        final long __key = this.categoryId;
        // Example: once category 2 is cached, setCategoryId(7) makes the stored key 2 differ from
        // 7, so this call loads category 7 and records 7.
        if (resolvedCategoryId == null || !resolvedCategoryId.equals(__key)) {
            assertAttached();
            CategoryDao targetDao = session.getCategoryDao();
            // A missing row gives null, and that null is cached for this key.
            Category categoryNew = targetDao.load(__key);
            synchronized (this) {
                category = categoryNew;
                resolvedCategoryId = __key;
            }
        }
        return category;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public Long getMaxLevel() {
        return maxLevel;
    }

    public Long getId() {
        return id;
    }

    public Boolean getPremium() {
        return premium;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public List<Progress> getProgresses() {
        if (progresses == null) {
            assertAttached();
            ProgressDao progressDao = session.getProgressDao();
            // Fetched with this trick's id, read when the first call is made. A race keeps only
            // the first list stored.
            List<Progress> progressesNew = progressDao.findById(id);
            synchronized (this) {
                if(progresses == null) {
                    progresses = progressesNew;
                }
            }
        }
        return progresses;
    }

    public Long getMinLevel() {
        return minLevel;
    }

    public Long getIconId() {
        return iconId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<SubTrick> getSubTricks() {
        if (subTricks == null) {
            assertAttached();
            SubTrickDao subTrickDao = session.getSubTrickDao();
            // Same pattern as progresses: queried with the current id, and the first stored list
            // wins.
            List<SubTrick> subTricksNew = subTrickDao.queryByHubId(id);
            synchronized (this) {
                if(subTricks == null) {
                    subTricks = subTricksNew;
                }
            }
        }
        return subTricks;
    }

    /** To-many relationship, resolved on first access. */
    public List<TrickTranslation> getTranslations() {
        if (translations == null) {
            assertAttached();
            TrickTranslationDao trickTranslationDao = session.getTrickTranslationDao();
            // No clear method exists for translations, so this list stays as first loaded for the
            // object's lifetime.
            List<TrickTranslation> trickTranslationsNew = trickTranslationDao.findByTrickId(id);
            synchronized (this) {
                if(translations == null) {
                    translations = trickTranslationsNew;
                }
            }
        }
        return translations;
    }

    public void delete() {
        assertAttached();
        dao.delete(this);
    }

    /**
     * Does not drop the cached category; getCategory detects the changed key and reloads.
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMaxLevel(Long maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPremium(Boolean premium) {
        this.premium = premium;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    /**
     * Synchronized with the lazy getters' store step, so the next getProgresses call queries
     * again.
     */
    public synchronized void clearProgresses() {
        progresses = null;
    }

    /**
     * Forces the next getSubTricks call to query the sub-trick table again.
     */
    public synchronized void clearSubTricks() {
        subTricks = null;
    }

    public void setMinLevel(Long minLevel) {
        this.minLevel = minLevel;
    }

    public void setIconId(Long iconId) {
        this.iconId = iconId;
    }

}
