/*
 * Maps Sport entities to and from the SPORT table of a SQLite database through greenDAO, with id
 * as the row key. Writes go through the two bindValues overloads, which put entity fields into
 * statement parameters 1 to 6 in column order. Reads go through readKey and the two readEntity
 * overloads, which take cursor columns starting at a caller-given offset. Entity getters and
 * column names differ: the name goes to SLUG, the icon id to SEQ, the position to COUNT, featured
 * to SHOW and active to IS_REAL. After an insert the new row id is written back into the entity,
 * and each attached entity is handed the shared session.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.Sport;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class SportDao extends AbstractDao<Sport, Long> {

    public static final String TABLENAME = "SPORT";

    /**
     * Session handed to each entity in attachEntity; the same object is also given to the base
     * class.
     */
    private DaoSession daoSession;

    /**
     * Column metadata in table order: the first argument is the column index that binding and
     * cursor reads rely on, and only Id is marked as primary key, mapped to _id.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Slug = new Property(1, String.class, "slug", false, "SLUG");
        public final static Property Seq = new Property(2, Long.class, "seq", false, "SEQ");
        public final static Property Count = new Property(3, Integer.class, "count", false, "COUNT");
        public final static Property Show = new Property(4, Boolean.class, "show", false, "SHOW");
        public final static Property IsReal = new Property(5, Boolean.class, "isReal", false, "IS_REAL");
    }

    public SportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(constraint).append("\"SPORT\" (");
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so in SQLite it aliases the rowid and
        // a NULL id on insert gets the next free rowid.
        builder.append("\"_id\" INTEGER PRIMARY KEY ,"); // 0: id
        builder.append("\"SLUG\" TEXT NOT NULL ,"); // 1: slug
        builder.append("\"SEQ\" INTEGER,"); // 2: seq
        builder.append("\"COUNT\" INTEGER,"); // 3: count
        builder.append("\"SHOW\" INTEGER,"); // 4: show
        // Booleans are stored as INTEGER 1 or 0; this line closes the statement, so a new column
        // must be added before it.
        builder.append("\"IS_REAL\" INTEGER);"); // 5: isReal
        db.execSQL(builder.toString());
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPORT\"";
        db.execSQL(sql);
    }


    @Override
    protected final void bindValues(SQLiteStatement stmt, Sport entity) {
        // Statements are reused across entities, so clearing first makes every parameter left
        // unbound below go in as NULL rather than a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Android's bindString rejects null, so the name must be set; it fills SLUG, which is NOT
        // NULL.
        stmt.bindString(2, entity.getName());
 
        Long seq = entity.getIconId();
        if (seq != null) {
            stmt.bindLong(3, seq);
        }
 
        Integer count = entity.getPosition();
        if (count != null) {
            stmt.bindLong(4, count);
        }
 
        Boolean show = entity.getFeatured();
        if (show != null) {
            // true binds 1 and false 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(5, show ? 1L: 0L);
        }
 
        Boolean isReal = entity.getActive();
        if (isReal != null) {
            stmt.bindLong(6, isReal ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Sport entity) {
        // Same mapping as the SQLiteStatement overload above; the two must change together or rows
        // written through one path read back differently.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
 
        Long seq = entity.getIconId();
        if (seq != null) {
            stmt.bindLong(3, seq);
        }
 
        Integer count = entity.getPosition();
        if (count != null) {
            stmt.bindLong(4, count);
        }
 
        Boolean show = entity.getFeatured();
        if (show != null) {
            stmt.bindLong(5, show ? 1L: 0L);
        }
 
        Boolean isReal = entity.getActive();
        if (isReal != null) {
            stmt.bindLong(6, isReal ? 1L: 0L);
        }
    }

    @Override
    protected final void attachEntity(Sport entity) {
        // The base class does its own attach step before the session is passed to the entity.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Sport readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order id, name, icon id, position, featured, active;
        // with offset 3 the id comes from column 3 and active from column 8.
        Sport entity = new Sport(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // slug
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // seq
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // count
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // show
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // isReal
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place from the same columns instead of creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, Sport entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setIconId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setPosition(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFeatured(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setActive(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Sport entity, long rowId) {
        // rowId is the rowid SQLite returned for the insert, which equals _id because _id is the
        // integer primary key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public boolean hasKey(Sport entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(Sport entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
}
