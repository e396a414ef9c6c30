/*
 * Maps TrickTranslation entities to rows of TRICK_TRANSLATION for greenDAO's AbstractDao, with one
 * custom lookup of all translations that share a trick id. The query for that lookup is built
 * lazily and cached in a field shared by all callers. bindValues writes parameters 1 to 6 with NOT
 * NULL columns bound without checks. readEntity reads the same six columns back from offset. Ids
 * are AUTOINCREMENT rowids copied to the entity after insert.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.TrickTranslation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class TrickTranslationDao extends AbstractDao<TrickTranslation, Long> {

    public static final String TABLENAME = "TRICK_TRANSLATION";

    /**
     * Properties of entity TrickTranslation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Locale = new Property(2, String.class, "locale", false, "LOCALE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property TrickId = new Property(5, long.class, "trickId", false, "TRICK_ID");
    };

    /**
     * Shared template for findByTrickId, created on first use and reused afterwards.
     */
    private Query<TrickTranslation> trickQuery;
    private DaoSession config;

    public TrickTranslationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.config = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRICK_TRANSLATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"LOCALE\" TEXT NOT NULL ," + // 2: locale
                "\"URL\" TEXT," + // 3: url
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"TRICK_ID\" INTEGER NOT NULL );"); // 5: trickId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRICK_TRANSLATION\"";
        db.execSQL(sql);
    }

    /** Builds the trick id query once under a lock; each call then works on a copy for the current thread. */
    public List<TrickTranslation> findByTrickId(long trickId) {
        // The lock guards only the one-time build; the list query runs outside it on a per-thread
        // copy.
        synchronized (this) {
            if (trickQuery == null) {
                QueryBuilder<TrickTranslation> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder that setParameter fills per call.
                queryBuilder.where(Properties.TrickId.eq(null));
                trickQuery = queryBuilder.build();
            }
        }
        Query<TrickTranslation> query = trickQuery.forCurrentThread();
        // Index 0 is the single where clause above; calling with 7 lists every translation whose
        // TRICK_ID is 7, or an empty list.
        query.setParameter(0, trickId);
        return query.list();
    }

    @Override
    protected final void attachEntity(TrickTranslation entity) {
        super.attachEntity(entity);
        entity.attach(config);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrickTranslation entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Name and locale are bound without null checks because their columns are NOT NULL;
        // Android's bindString throws IllegalArgumentException for a null value.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getLocale());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
        // The trick id is a primitive and is always bound, matching the NOT NULL column.
        stmt.bindLong(6, entity.getTrickId());
    }

    /**
     * Bindings match the SQLiteStatement variant above; both must change together.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TrickTranslation entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getLocale());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String url = entity.getSummary();
        if (url != null) {
            stmt.bindString(5, url);
        }
        stmt.bindLong(6, entity.getTrickId());
    }

    @Override
    public boolean hasKey(TrickTranslation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(TrickTranslation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public TrickTranslation readEntity(Cursor cursor, int offset) {
        // Columns 1, 2 and 5 are read without isNull checks because the schema forbids NULL there.
        TrickTranslation entity = new TrickTranslation(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // locale
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.getLong(offset + 5) // trickId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TrickTranslation entity, int offset) {
        // Refreshes an existing instance using the same six positions as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setLocale(cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTrickId(cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TrickTranslation entity, long rowId) {
        // AUTOINCREMENT rowids are never reused, so the id stored here stays unique even after
        // deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
