/*
 * Maps Progress entities to the PROGRESS table with greenDAO: an integer PROGRESS_VALUE column and
 * an _id primary key, which the entity exposes as its percent and its trick id. Cursor offset 0
 * holds the value and offset 1 the key. Statements bind in the same order with 1-based indexes, so
 * createTable, bindValues, readEntity and readKey must agree. A Progress inserted without a key
 * gets one from SQLite, which updateKeyAfterInsert copies back into the entity. findById builds
 * its query once and hands each thread its own copy.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.Progress;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.internal.DaoConfig;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "PROGRESS".
*/
public class ProgressDao extends AbstractDao<Progress, Long> {

    public static final String TABLENAME = "PROGRESS";

    /**
     * Properties of entity Progress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position, matching the cursor offsets used
         * below.
         */
        public final static Property ProgressValue = new Property(0, Integer.class, "progressValue", false, "PROGRESS_VALUE");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
    }

    private Query<Progress> track_ProgressListQuery;
    private DaoSession session;

    public ProgressDao(DaoConfig config, DaoSession session) {
        super(config, session);
        this.session = session;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PROGRESS\" (" + //
                "\"PROGRESS_VALUE\" INTEGER," + // 0: progressValue
                "\"_id\" INTEGER PRIMARY KEY );"); // 1: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROGRESS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Progress entity) {
        // Clearing first matters when a statement is reused: a null field stays unbound, hence
        // NULL, instead of keeping a value from an earlier entity.
        stmt.clearBindings();
 
        Integer progressValue = entity.getPercent();
        if (progressValue != null) {
            stmt.bindLong(1, progressValue);
        }
 
        Long id = entity.getTrickId();
        if (id != null) {
            // With no trick id, _id stays NULL and SQLite assigns a new rowid for this INTEGER
            // PRIMARY KEY.
            stmt.bindLong(2, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Progress entity) {
        stmt.clearBindings();
 
        Integer progressValue = entity.getPercent();
        if (progressValue != null) {
            stmt.bindLong(1, progressValue);
        }
 
        Long id = entity.getTrickId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(Progress entity, long rowId) {
        // Writes the rowid chosen by SQLite back as the trick id, so the entity now has a key.
        entity.setTrickId(rowId);
        return rowId;
    }
    
    @Override
    public boolean hasKey(Progress entity) {
        return entity.getTrickId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(Progress entity) {
        if(entity != null) {
            return entity.getTrickId();
        } else {
            return null;
        }
    }

    @Override
    protected final void attachEntity(Progress entity) {
        super.attachEntity(entity);
        // Gives the entity a reference to the session after the base class's attach step.
        entity.attach(session);
    }

    @Override
    public Progress readEntity(Cursor cursor, int offset) {
        Progress entity = new Progress( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // progressValue
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Progress entity, int offset) {
        entity.setPercent(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setTrickId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the second column, so it sits at offset + 1.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    public List<Progress> findById(Long id){
        synchronized (this) {
            // The lock ensures the shared query is built only once, even if several threads call
            // at the same time.
            if (track_ProgressListQuery == null) {
                QueryBuilder<Progress> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real id is set on each call below.
                queryBuilder.where(Properties.Id.eq(null));
                track_ProgressListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not interfere with other threads.
        Query<Progress> query = track_ProgressListQuery.forCurrentThread();
        query.setParameter(0, id);
        // Because _id is the primary key, the list holds at most one row, and a null id matches
        // none because SQL equality with NULL is never true.
        return query.list();
    }

}
