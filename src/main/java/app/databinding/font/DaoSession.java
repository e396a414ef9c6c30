package app.databinding.font;

import com.obretia.ride_allinone.model.CategoryDao;
import com.obretia.ride_allinone.model.CategoryTranslationDao;
import com.obretia.ride_allinone.model.ProgressDao;
import com.obretia.ride_allinone.model.SportDao;
import com.obretia.ride_allinone.model.SportTranslationDao;
import com.obretia.ride_allinone.model.SubTrickDao;
import com.obretia.ride_allinone.model.TrickDao;
import com.obretia.ride_allinone.model.TrickTranslationDao;

import org.greenrobot.greendao.database.Database;

import java.util.Map;

/**
 * Holds one DAO per entity, each built on a session-local copy of its config.
 */
public class DaoSession extends fc.c_2 {

    private final hc.a_2 sportConfig;
    private final hc.a_2 sportTranslationConfig;
    private final hc.a_2 categoryConfig;
    private final hc.a_2 categoryTranslationConfig;
    private final hc.a_2 trickConfig;
    private final hc.a_2 trickTranslationConfig;
    private final hc.a_2 progressConfig;
    private final hc.a_2 subTrickConfig;

    private final SportDao sportDao;
    private final SportTranslationDao sportTranslationDao;
    private final CategoryDao categoryDao;
    private final CategoryTranslationDao categoryTranslationDao;
    private final TrickDao trickDao;
    private final TrickTranslationDao trickTranslationDao;
    private final ProgressDao progressDao;
    private final SubTrickDao subTrickDao;

    public DaoSession(Database db, gc.d_2 type,
                      Map<Class<? extends fc.a_2<?, ?>>, hc.a_2>
                              daoConfigMap) {
        super(db);

        // Cloning keeps f(type) from changing the shared config owned by DaoMaster, so sessions of
        // different types do not affect each other. A DAO class missing from the map makes get
        // return null and the clone call throw a NullPointerException.
        sportConfig = daoConfigMap.get(SportDao.class).clone();
        sportConfig.f(type);

        sportTranslationConfig = daoConfigMap.get(SportTranslationDao.class).clone();
        sportTranslationConfig.f(type);

        categoryConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryConfig.f(type);

        categoryTranslationConfig = daoConfigMap.get(CategoryTranslationDao.class).clone();
        categoryTranslationConfig.f(type);

        trickConfig = daoConfigMap.get(TrickDao.class).clone();
        trickConfig.f(type);

        trickTranslationConfig = daoConfigMap.get(TrickTranslationDao.class).clone();
        trickTranslationConfig.f(type);

        progressConfig = daoConfigMap.get(ProgressDao.class).clone();
        progressConfig.f(type);

        subTrickConfig = daoConfigMap.get(SubTrickDao.class).clone();
        subTrickConfig.f(type);

        // DAOs are built only after all configs are prepared, and each receives this session so
        // entities attached through it can reach the sibling DAOs.
        sportDao = new SportDao(sportConfig, this);
        sportTranslationDao = new SportTranslationDao(sportTranslationConfig, this);
        categoryDao = new CategoryDao(categoryConfig, this);
        categoryTranslationDao = new CategoryTranslationDao(categoryTranslationConfig, this);
        trickDao = new TrickDao(trickConfig, this);
        trickTranslationDao = new TrickTranslationDao(trickTranslationConfig, this);
        progressDao = new ProgressDao(progressConfig, this);
        subTrickDao = new SubTrickDao(subTrickConfig, this);

        // Maps each entity class to its DAO so generic session operations can find the right DAO
        // from an entity's class.
        a(Sport.class, sportDao);
        a(SportTranslation.class, sportTranslationDao);
        a(Category.class, categoryDao);
        a(CategoryTranslation.class, categoryTranslationDao);
        a(Trick.class, trickDao);
        a(TrickTranslation.class, trickTranslationDao);
        a(Progress.class, progressDao);
        a(SubTrick.class, subTrickDao);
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
