/*
 * Maps SubTrick entities to and from the SUB_TRICK table through greenDAO and lists rows by hub
 * id. The primary key is _id, the second column, which the entity exposes as its trick id, while
 * the entity's id goes to SEQ and its position to HUB_ID. Writes bind parameters 1 to 3 in column
 * order and reads take columns from a cursor offset in the same order. queryByHubId builds its
 * query once under a lock and runs a per-thread copy on each call, matching against the value the
 * entity holds as its position.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.DaoSession;
import app.databinding.font.SubTrick;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.util.List;

public class SubTrickDao extends AbstractDao<SubTrick, Long> {

    public static final String TABLENAME = "SUB_TRICK";

    private DaoSession daoSession;


    /**
     * Property indexes follow the table's column order, so SEQ is index 0 and the key Id is index
     * 1.
     */
    public static class Properties {
        public final static Property Seq = new Property(0, Long.class, "seq", false, "SEQ");
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property HubId = new Property(2, Long.class, "hubId", false, "HUB_ID");
    }

    /**
     * Built lazily by queryByHubId and shared by all callers; created under this object's lock.
     */
    private Query<SubTrick> hubIdQuery;

    public SubTrickDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append(constraint).append("\"SUB_TRICK\" (");
        builder.append("\"SEQ\" INTEGER,"); // 0: seq
        // _id is INTEGER PRIMARY KEY, so a NULL bound here on insert gets a new rowid from SQLite.
        builder.append("\"_id\" INTEGER PRIMARY KEY ,"); // 1: id
        builder.append("\"HUB_ID\" INTEGER);"); // 2: hubId
        db.execSQL(builder.toString());
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUB_TRICK\"";
        db.execSQL(sql);
    }


    @Override
    protected final void bindValues(SQLiteStatement stmt, SubTrick entity) {
        // Clearing first makes any null field below reach the database as NULL instead of a value
        // left from an earlier entity.
        stmt.clearBindings();
 
        Long seq = entity.getId();
        if (seq != null) {
            stmt.bindLong(1, seq);
        }
 
        // The entity's trick id is the primary key, bound to parameter 2 for the _id column.
        Long id = entity.getTrickId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Long hubId = entity.getPosition();
        if (hubId != null) {
            stmt.bindLong(3, hubId);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SubTrick entity) {
        // Must bind the same parameters as the SQLiteStatement overload above.
        stmt.clearBindings();
 
        Long seq = entity.getId();
        if (seq != null) {
            stmt.bindLong(1, seq);
        }
 
        Long id = entity.getTrickId();
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        Long hubId = entity.getPosition();
        if (hubId != null) {
            stmt.bindLong(3, hubId);
        }
    }

    @Override
    protected final void attachEntity(SubTrick entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads offset + 1 because the key is the second column, after SEQ.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    @Override
    public SubTrick readEntity(Cursor cursor, int offset) {
        // Constructor arguments are the SEQ, _id and HUB_ID values in that order.
        SubTrick entity = new SubTrick(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // seq
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // hubId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SubTrick entity, int offset) {
        // The setters place SEQ in id, _id in trick id and HUB_ID in position, mirroring
        // bindValues.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrickId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPosition(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SubTrick entity, long rowId) {
        // The inserted rowid is stored as the trick id, because that field backs the _id column.
        entity.setTrickId(rowId);
        return rowId;
    }
    
    @Override
    public boolean hasKey(SubTrick entity) {
        // Whether an entity is stored depends on the trick id, not on getId.
        return entity.getTrickId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(SubTrick entity) {
        if(entity != null) {
            return entity.getTrickId();
        } else {
            return null;
        }
    }
    
    /** Lists the sub-tricks with the given hub id; the query is built once and reused. */
    public List<SubTrick> queryByHubId(Long hubId) {
        // The lock makes concurrent first calls build only one query.
        synchronized (this) {
            if (hubIdQuery == null) {
                QueryBuilder<SubTrick> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0 as a placeholder; each call sets it to the
                // requested hub id.
                queryBuilder.where(Properties.HubId.eq(null));
                hubIdQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads using the shared query.
        Query<SubTrick> query = hubIdQuery.forCurrentThread();
        // A null hubId makes the condition HUB_ID = NULL, which SQL never treats as true, so the
        // list comes back empty.
        query.setParameter(0, hubId);
        return query.list();
    }

}
