package app.prefs;

import android.content.Context;

import com.obretia.ride_allinone.RidersApplication;

import app.databinding.font.DaoMaster;
import app.databinding.font.DaoSession;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Process-wide holder of the catalogue database: one greenDAO session over the app's SQLite file.
 */
public class AppComponent {
    private static AppComponent component;
    private final DaoSession daoSession;

    private AppComponent(Context context) {
        daoSession = new DaoMaster(new OpenHelper(context).getWritableDb()).newSession();
    }

    public static synchronized AppComponent getComponent() {
        if (component == null) {
            component = new AppComponent(RidersApplication.getInstance());
        }
        return component;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** A schema change drops the catalogue tables and creates them anew; the next sync refills them. */
    private static class OpenHelper extends DatabaseOpenHelper {
        OpenHelper(Context context) {
            super(context, "riders-db", DaoMaster.SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            DaoMaster.createAllTables(db, false);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            DaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }
}
