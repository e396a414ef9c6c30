/*
 * Registers the eight entity DAO classes with greenDAO under schema version 46, and opens
 * DaoSession instances that share this master's database and per-DAO config map. createAllTables
 * and dropAllTables run each DAO's table statement in the same fixed order. The boolean flags ask
 * for IF NOT EXISTS or IF EXISTS, so repeated calls do not fail on tables that already exist or
 * are already gone.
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

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {
    /**
     * Passed to the base class with the database as the schema version of this database.
     */
    public static final int SCHEMA_VERSION = 46;

    public static void createAllTables(Database db, boolean ifNotExists) {
        SportDao.createTable(db, ifNotExists);
        SportTranslationDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        CategoryTranslationDao.createTable(db, ifNotExists);
        TrickDao.createTable(db, ifNotExists);
        TrickTranslationDao.createTable(db, ifNotExists);
        ProgressDao.createTable(db, ifNotExists);
        SubTrickDao.createTable(db, ifNotExists);

    }

    public static void dropAllTables(Database db, boolean ifExists) {
        SportDao.dropTable(db, ifExists);
        SportTranslationDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        CategoryTranslationDao.dropTable(db, ifExists);
        TrickDao.dropTable(db, ifExists);
        TrickTranslationDao.dropTable(db, ifExists);
        ProgressDao.dropTable(db, ifExists);
        SubTrickDao.dropTable(db, ifExists);

    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig entry in daoConfigMap. DaoSession looks all eight
        // up by class, so leaving one out here makes the session constructor throw.
        registerDaoClass(SportDao.class);
        registerDaoClass(SportTranslationDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(CategoryTranslationDao.class);
        registerDaoClass(TrickDao.class);
        registerDaoClass(TrickTranslationDao.class);
        registerDaoClass(ProgressDao.class);
        registerDaoClass(SubTrickDao.class);

    }

    /**
     * Uses the Session identity scope, so inside one session, loading the same key again returns
     * the same cached entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
