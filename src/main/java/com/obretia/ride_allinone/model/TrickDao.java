package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.Trick;

import fc.f_2;

/**
 * Maps Trick entities to the TRICK table; Properties ordinals must match the column order in
 * createTable and the cursor offsets below.
 */
public class TrickDao extends fc.a_2<Trick, Long> {

    public static final String TABLENAME = "TRICK";

    /**
     * Properties of entity Trick.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static f_2 Id = new f_2(0, Long.class, "id", true, "_id");
        public final static f_2 Difficulty = new f_2(1, String.class, "difficulty", false, "DIFFICULTY");
        public final static f_2 Seq = new f_2(2, Long.class, "seq", false, "SEQ");
        public final static f_2 Slug = new f_2(3, String.class, "slug", false, "SLUG");
        public final static f_2 ReplyCount = new f_2(4, Long.class, "replyCount", false, "REPLY_COUNT");
        public final static f_2 GroupId = new f_2(5, Long.class, "groupId", false, "GROUP_ID");
        public final static f_2 IsGroup = new f_2(6, Boolean.class, "isGroup", false, "IS_GROUP");
        public final static f_2 IsSubtrick = new f_2(7, Boolean.class, "isSubtrick", false, "IS_SUBTRICK");
        /**
         * The only primitive-typed property, matching the NOT NULL CATEGORY_ID column; the others
         * may be null.
         */
        public final static f_2 CategoryId = new f_2(8, long.class, "categoryId", false, "CATEGORY_ID");
    };


    private DaoSession config;

    /**
     * The session is kept so loaded entities can be attached to it.
     */
    public TrickDao(hc.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.config = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.f("CREATE TABLE " + constraint + "\"TRICK\" (" +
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
    public static void dropTable(org.greenrobot.greendao.database.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRICK\"";
        db.f(sql);
    }

    @Override
    protected final void b(Trick entity) {
        // Attaching after the base step lets the entity reach its session for lazy relations.
        super.b(entity);
        entity.attach(config);
    }

    @Override
    protected final void d(SQLiteStatement stmt, Trick entity) {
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
            // Booleans are stored as INTEGER 1 or 0, and read back as non-zero means true.
            stmt.bindLong(7, premium ? 1l: 0l);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(8, completed ? 1l: 0l);
        }
        // Always bound because categoryId is primitive and the column is NOT NULL.
        stmt.bindLong(9, entity.getCategoryId());
    }

    @Override
    protected final void e(org.greenrobot.greendao.database.c_2 stmt, Trick entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.l(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.g(2, name);
        }
 
        Long iconId = entity.getIconId();
        if (iconId != null) {
            stmt.l(3, iconId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.g(4, imageUrl);
        }
 
        Long minLevel = entity.getMinLevel();
        if (minLevel != null) {
            stmt.l(5, minLevel);
        }
 
        Long maxLevel = entity.getMaxLevel();
        if (maxLevel != null) {
            stmt.l(6, maxLevel);
        }
 
        Boolean premium = entity.getPremium();
        if (premium != null) {
            stmt.l(7, premium ? 1l: 0l);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.l(8, completed ? 1l: 0l);
        }
        stmt.l(9, entity.getCategoryId());
    }

    @Override
    public Long m(Trick entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Trick C(Cursor cursor, int offset) {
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
    public void D(Cursor cursor, Trick entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setImageUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMinLevel(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMaxLevel(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setPremium(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCompleted(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setCategoryId(cursor.getLong(offset + 8));
    }

    @Override
    protected final Long J(Trick entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long E(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
