/*
 * Maps Trick entities to rows of the TRICK table as greenDAO's AbstractDao requires. createTable
 * and dropTable manage the nine-column schema. The two bindValues variants copy an entity's
 * getters into statement parameters 1 to 9, and the two readEntity methods read the same nine
 * columns back from a cursor starting at offset. The long key sits in column 0 (_id) and is
 * written to the entity after insert. Entities passed to attachEntity are given the DaoSession
 * kept here.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.Trick;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

public class TrickDao extends AbstractDao<Trick, Long> {

    public static final String TABLENAME = "TRICK";

    /**
     * Properties of entity Trick.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal; bind positions are this ordinal plus
         * one and cursor reads use offset plus it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Difficulty = new Property(1, String.class, "difficulty", false, "DIFFICULTY");
        public final static Property Seq = new Property(2, Long.class, "seq", false, "SEQ");
        public final static Property Slug = new Property(3, String.class, "slug", false, "SLUG");
        public final static Property ReplyCount = new Property(4, Long.class, "replyCount", false, "REPLY_COUNT");
        public final static Property GroupId = new Property(5, Long.class, "groupId", false, "GROUP_ID");
        public final static Property IsGroup = new Property(6, Boolean.class, "isGroup", false, "IS_GROUP");
        public final static Property IsSubtrick = new Property(7, Boolean.class, "isSubtrick", false, "IS_SUBTRICK");
        /**
         * A primitive long, unlike the boxed types above, matching the NOT NULL column; the entity
         * can never leave it empty.
         */
        public final static Property CategoryId = new Property(8, long.class, "categoryId", false, "CATEGORY_ID");
    };


    /**
     * Session handed to each attached entity in attachEntity.
     */
    private DaoSession config;

    public TrickDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.config = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRICK\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DIFFICULTY\" TEXT," + // 1: difficulty
                "\"SEQ\" INTEGER," + // 2: seq
                "\"SLUG\" TEXT," + // 3: slug
                "\"REPLY_COUNT\" INTEGER," + // 4: replyCount
                "\"GROUP_ID\" INTEGER," + // 5: groupId
                "\"IS_GROUP\" INTEGER," + // 6: isGroup
                "\"IS_SUBTRICK\" INTEGER," + // 7: isSubtrick
                "\"CATEGORY_ID\" INTEGER NOT NULL );"); // 8: categoryId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRICK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(Trick entity) {
        super.attachEntity(entity);
        entity.attach(config);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Trick entity) {
        // Compiled statements are reused, so clearing first keeps values from the previous entity
        // out of parameters skipped below as null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite's INTEGER PRIMARY KEY assigns the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long iconId = entity.getIconId();
        if (iconId != null) {
            stmt.bindLong(3, iconId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        Long minLevel = entity.getMinLevel();
        if (minLevel != null) {
            stmt.bindLong(5, minLevel);
        }
 
        Long maxLevel = entity.getMaxLevel();
        if (maxLevel != null) {
            stmt.bindLong(6, maxLevel);
        }
 
        Boolean premium = entity.getPremium();
        if (premium != null) {
            // Booleans are stored as 1 or 0 in the INTEGER column; null leaves the column NULL.
            stmt.bindLong(7, premium ? 1l: 0l);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(8, completed ? 1l: 0l);
        }
        // Always bound because CATEGORY_ID is NOT NULL and the getter returns a primitive.
        stmt.bindLong(9, entity.getCategoryId());
    }

    /**
     * Same bindings as the SQLiteStatement variant; any change must be made in both, or inserts
     * behave differently depending on the statement type greenDAO uses.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Trick entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long iconId = entity.getIconId();
        if (iconId != null) {
            stmt.bindLong(3, iconId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }
 
        Long minLevel = entity.getMinLevel();
        if (minLevel != null) {
            stmt.bindLong(5, minLevel);
        }
 
        Long maxLevel = entity.getMaxLevel();
        if (maxLevel != null) {
            stmt.bindLong(6, maxLevel);
        }
 
        Boolean premium = entity.getPremium();
        if (premium != null) {
            stmt.bindLong(7, premium ? 1l: 0l);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(8, completed ? 1l: 0l);
        }
        stmt.bindLong(9, entity.getCategoryId());
    }

    @Override
    public boolean hasKey(Trick entity) {
        // Only a non-null id counts as a key, which routes entities without one to insert rather
        // than update.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(Trick entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Trick readEntity(Cursor cursor, int offset) {
        // Column i is read at offset + i because joined queries place this entity's columns after
        // others. A stored boolean is true for any non-zero value, and SQL NULL stays null, not
        // false.
        Trick entity = new Trick(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // iconId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // imageUrl
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // minLevel
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // maxLevel
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // premium
                cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // completed
                cursor.getLong(offset + 8)
        );
            
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Trick entity, int offset) {
        // Refreshes an existing instance in place with the same column layout as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMinLevel(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMaxLevel(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setPremium(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCompleted(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        // Read without a null check since the column is NOT NULL.
        entity.setCategoryId(cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Trick entity, long rowId) {
        // Copies SQLite's rowid into the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null only when _id is NULL in the cursor, which an INTEGER PRIMARY KEY row cannot be.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
