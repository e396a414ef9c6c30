/*
 * Builds one DAO per entity type for a single session and registers each DAO under its entity
 * class, so the base session can route generic calls. The constructor copies each shared DaoConfig
 * from DaoMaster's map, gives the copy an identity scope of the requested type, and then builds
 * the DAO from that copy. Entities attached to this session fetch related DAOs through the
 * getters. Every field is final and set once, so a session's set of DAOs never changes after
 * construction.
 */
package app.databinding.font;

import com.obretia.ride_allinone.model.CategoryDao;
import com.obretia.ride_allinone.model.CategoryTranslationDao;
import com.obretia.ride_allinone.model.ProgressDao;
import com.obretia.ride_allinone.model.SportDao;
import com.obretia.ride_allinone.model.SportTranslationDao;
import com.obretia.ride_allinone.model.SubTrickDao;
import com.obretia.ride_allinone.model.TrickDao;
import com.obretia.ride_allinone.model.TrickTranslationDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    /**
     * Per-session copies of DaoMaster's configs. Each carries this session's own identity scope,
     * so no two sessions share an entity cache.
     */
    private final DaoConfig sportConfig;
    private final DaoConfig sportTranslationConfig;
    private final DaoConfig categoryConfig;
    private final DaoConfig categoryTranslationConfig;
    private final DaoConfig trickConfig;
    private final DaoConfig trickTranslationConfig;
    private final DaoConfig progressConfig;
    private final DaoConfig subTrickConfig;

    private final SportDao sportDao;
    private final SportTranslationDao sportTranslationDao;
    private final CategoryDao categoryDao;
    private final CategoryTranslationDao categoryTranslationDao;
    private final TrickDao trickDao;
    private final TrickTranslationDao trickTranslationDao;
    private final ProgressDao progressDao;
    private final SubTrickDao subTrickDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                              daoConfigMap) {
        super(db);

        // Cloning keeps initIdentityScope(type) from changing the shared config owned by DaoMaster, so sessions of
        // different types do not affect each other. A DAO class missing from the map makes get
        // return null and the clone call throw a NullPointerException.
        sportConfig = daoConfigMap.get(SportDao.class).clone();
        // Done before the DAOs below are built from these configs, so each DAO receives a config
        // whose scope is already set.
        sportConfig.initIdentityScope(type);

        sportTranslationConfig = daoConfigMap.get(SportTranslationDao.class).clone();
        sportTranslationConfig.initIdentityScope(type);

        categoryConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryConfig.initIdentityScope(type);

        categoryTranslationConfig = daoConfigMap.get(CategoryTranslationDao.class).clone();
        categoryTranslationConfig.initIdentityScope(type);

        trickConfig = daoConfigMap.get(TrickDao.class).clone();
        trickConfig.initIdentityScope(type);

        trickTranslationConfig = daoConfigMap.get(TrickTranslationDao.class).clone();
        trickTranslationConfig.initIdentityScope(type);

        progressConfig = daoConfigMap.get(ProgressDao.class).clone();
        progressConfig.initIdentityScope(type);

        subTrickConfig = daoConfigMap.get(SubTrickDao.class).clone();
        subTrickConfig.initIdentityScope(type);

        // Each DAO is given this session. Attached entities use it through getters such as
        // getCategoryDao to reach related tables. The order inside this block does not matter,
        // because each DAO needs only its own config and the session.
        sportDao = new SportDao(sportConfig, this);
        sportTranslationDao = new SportTranslationDao(sportTranslationConfig, this);
        categoryDao = new CategoryDao(categoryConfig, this);
        categoryTranslationDao = new CategoryTranslationDao(categoryTranslationConfig, this);
        trickDao = new TrickDao(trickConfig, this);
        trickTranslationDao = new TrickTranslationDao(trickTranslationConfig, this);
        progressDao = new ProgressDao(progressConfig, this);
        subTrickDao = new SubTrickDao(subTrickConfig, this);

        // The base session keys DAOs by entity class. Generic calls made with an entity object,
        // such as insert or delete, find the matching DAO through this map.
        registerDao(Sport.class, sportDao);
        registerDao(SportTranslation.class, sportTranslationDao);
        registerDao(Category.class, categoryDao);
        registerDao(CategoryTranslation.class, categoryTranslationDao);
        registerDao(Trick.class, trickDao);
        registerDao(TrickTranslation.class, trickTranslationDao);
        registerDao(Progress.class, progressDao);
        registerDao(SubTrick.class, subTrickDao);
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public CategoryTranslationDao getCategoryTranslationDao() {
        return categoryTranslationDao;
    }

    public ProgressDao getProgressDao() {
        return progressDao;
    }

    public SportDao getSportDao() {
        return sportDao;
    }

    public SportTranslationDao getSportTranslationDao() {
        return sportTranslationDao;
    }

    public SubTrickDao getSubTrickDao() {
        return subTrickDao;
    }

    public TrickDao getTrickDao() {
        return trickDao;
    }

    public TrickTranslationDao getTrickTranslationDao() {
        return trickTranslationDao;
    }
}
