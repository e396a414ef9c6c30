/*
 * Maps SportTranslation entities to and from the SPORT_TRANSLATION table through greenDAO, keyed
 * by id. The bindValues overloads write entity fields to statement parameters 1 to 5, and the
 * readEntity overloads read the same columns back from a cursor at a given offset, so both
 * directions share one column order. The entity's description is stored in NAME and its name in
 * HEADER, and reads use that same placement, so values round-trip. Locale, both texts and the
 * sport id are required columns; only the id may be null, and it is filled in after an insert.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.SportTranslation;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class SportTranslationDao extends AbstractDao<SportTranslation, Long> {

    public static final String TABLENAME = "SPORT_TRANSLATION";

    private DaoSession daoSession;

    /**
     * Property indexes match the column order in createTable; SportId is a primitive long, so
     * unlike the others it has no null form.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Locale = new Property(1, String.class, "locale", false, "LOCALE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Header = new Property(3, String.class, "header", false, "HEADER");
        public final static Property SportId = new Property(4, long.class, "sportId", false, "SPORT_ID");
    }

    public SportTranslationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(constraint).append("\"SPORT_TRANSLATION\" (");
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so ids of deleted
        // translations are not reused.
        builder.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"); // 0: id
        builder.append("\"LOCALE\" TEXT NOT NULL ,"); // 1: locale
        builder.append("\"NAME\" TEXT NOT NULL ,"); // 2: name
        builder.append("\"HEADER\" TEXT NOT NULL ,"); // 3: header
        builder.append("\"SPORT_ID\" INTEGER NOT NULL );"); // 4: sportId
        db.execSQL(builder.toString());
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT_TRANSLATION\"";
        db.execSQL(sql);
    }


    @Override
    protected final void bindValues(SQLiteStatement stmt, SportTranslation entity) {
        // Clearing stops a reused statement from keeping the previous entity's id when this one
        // has none.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These bindString calls reject null text, matching the NOT NULL columns; the description
        // fills NAME and the name fills HEADER.
        stmt.bindString(2, entity.getLocale());
        stmt.bindString(3, entity.getDescription());
        stmt.bindString(4, entity.getName());
        // sportId is always bound, so every row written here carries a sport id.
        stmt.bindLong(5, entity.getSportId());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SportTranslation entity) {
        // Must stay in step with the SQLiteStatement overload above.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getLocale());
        stmt.bindString(3, entity.getDescription());
        stmt.bindString(4, entity.getName());
        stmt.bindLong(5, entity.getSportId());
    }

    @Override
    protected final void attachEntity(SportTranslation entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SportTranslation readEntity(Cursor cursor, int offset) {
        // Only the id is null-checked; the text columns are read as they are, and sportId with
        // getLong, which fits its NOT NULL column.
        SportTranslation entity = new SportTranslation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // locale
            cursor.getString(offset + 2), // name
            cursor.getString(offset + 3), // header
            cursor.getLong(offset + 4) // sportId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SportTranslation entity, int offset) {
        // Overwrites each field of the given entity from the row, so an already loaded instance
        // can be refreshed.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocale(cursor.getString(offset + 1));
        entity.setDescription(cursor.getString(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setSportId(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SportTranslation entity, long rowId) {
        // The new rowid is the AUTOINCREMENT _id, so the entity gets its key without another
        // query.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public boolean hasKey(SportTranslation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(SportTranslation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
}
