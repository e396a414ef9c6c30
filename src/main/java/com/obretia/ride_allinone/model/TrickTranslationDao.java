package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.TrickTranslation;

import ic.e_2;
import ic.f_2;

import java.util.List;

/**
 * Maps TrickTranslation entities to the TRICK_TRANSLATION table; rows belong to a trick through
 * TRICK_ID.
 */
public class TrickTranslationDao extends fc.a_2<TrickTranslation, Long> {

    public static final String TABLENAME = "TRICK_TRANSLATION";

    /**
     * Properties of entity TrickTranslation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static fc.f_2 Id = new fc.f_2(0, Long.class, "id", true, "_id");
        public final static fc.f_2 Name = new fc.f_2(1, String.class, "name", false, "NAME");
        public final static fc.f_2 Locale = new fc.f_2(2, String.class, "locale", false, "LOCALE");
        public final static fc.f_2 Url = new fc.f_2(3, String.class, "url", false, "URL");
        public final static fc.f_2 Description = new fc.f_2(4, String.class, "description", false, "DESCRIPTION");
        public final static fc.f_2 TrickId = new fc.f_2(5, long.class, "trickId", false, "TRICK_ID");
    };

    /**
     * Lazily built and shared; access to the template is guarded by this DAO's monitor.
     */
    private e_2<TrickTranslation> trickQuery;
    private DaoSession config;

    public TrickTranslationDao(hc.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.config = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.f("CREATE TABLE " + constraint + "\"TRICK_TRANSLATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"LOCALE\" TEXT NOT NULL ," + // 2: locale
                "\"URL\" TEXT," + // 3: url
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"TRICK_ID\" INTEGER NOT NULL );"); // 5: trickId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRICK_TRANSLATION\"";
        db.f(sql);
    }

    /** Builds the trick id query once under a lock; each call then works on a copy for the current thread. */
    public List<TrickTranslation> findByTrickId(long trickId) {
        synchronized (this) {
            if (trickQuery == null) {
                f_2<TrickTranslation> queryBuilder = B();
                // Parameter is a placeholder; the real trick id is bound on the per-call copy.
                queryBuilder.n(Properties.TrickId.a(null));
                trickQuery = queryBuilder.c();
            }
        }
        // Each call works on its own query copy so threads do not overwrite each other's bound
        // parameter.
        e_2<TrickTranslation> query = trickQuery.f();
        query.h(0, trickId);
        return query.g();
    }

    @Override
    protected final void b(TrickTranslation entity) {
        super.b(entity);
        entity.attach(config);
    }

    @Override
    protected final void d(SQLiteStatement stmt, TrickTranslation entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getLocale());
        stmt.bindString(3, entity.getName());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(5, summary);
        }
        // Always bound because trickId is primitive and the column is NOT NULL.
        stmt.bindLong(6, entity.getTrickId());
    }

    @Override
    protected final void e(org.greenrobot.greendao.database.c_2 stmt, TrickTranslation entity) {
        stmt.b();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.l(1, id);
        }
        stmt.g(2, entity.getLocale());
        stmt.g(3, entity.getName());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.g(4, description);
        }
 
        String url = entity.getSummary();
        if (url != null) {
            stmt.g(5, url);
        }
        stmt.l(6, entity.getTrickId());
    }

    @Override
    public Long m(TrickTranslation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public TrickTranslation C(Cursor cursor, int offset) {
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
    public void D(Cursor cursor, TrickTranslation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocale(cursor.getString(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSummary(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTrickId(cursor.getLong(offset + 5));
     }
    
    @Override
    protected final Long J(TrickTranslation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long E(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
