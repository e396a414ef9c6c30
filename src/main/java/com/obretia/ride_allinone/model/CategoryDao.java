/*
 * Maps Category entities to the CATEGORY SQLite table for greenDAO. createTable and dropTable
 * manage the schema, the bindValues pair writes an entity into statement slots 1 to 5, and the
 * readEntity pair reads the same five columns back from a cursor at a given offset. The column
 * order in Properties, the CREATE statement, the binding and the reading must stay the same,
 * because each uses positional indexes. findBySportId adds a cached, parameterized query for the
 * categories of one sport.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.Category;
import app.databinding.font.DaoSession;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class CategoryDao extends AbstractDao<Category, Long> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the column positions that readEntity adds to the cursor offset. Id
         * maps to the _id column, which is the row key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Slug = new Property(1, String.class, "slug", false, "SLUG");
        public final static Property Seq = new Property(2, Long.class, "seq", false, "SEQ");
        public final static Property Count = new Property(3, Integer.class, "count", false, "COUNT");
        /**
         * sportId is a primitive long and its column is NOT NULL, unlike the four boxed properties
         * before it, which may hold null.
         */
        public final static Property SportId = new Property(4, long.class, "sportId", false, "SPORT_ID");
    };

    private DaoSession daoSession;


    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "CATEGORY" …, so
        // running it against an existing schema does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SLUG\" TEXT," + // 1: slug
                "\"SEQ\" INTEGER," + // 2: seq
                "\"COUNT\" INTEGER," + // 3: count
                "\"SPORT_ID\" INTEGER NOT NULL );"); // 4: sportId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(Category entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Bindings are cleared first because the statement is reused. A null id, slug, seq or count is
     * then left unbound and stored as SQL NULL. The SLUG column is filled from getName.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String slug = entity.getName();
        if (slug != null) {
            stmt.bindString(2, slug);
        }

        Long seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(3, seq);
        }

        Integer count = entity.getTrickCount();
        if (count != null) {
            stmt.bindLong(4, count);
        }
        stmt.bindLong(5, entity.getSportId());
    }

    /**
     * Binds the same slots as the SQLiteStatement overload, using greenDAO's own statement
     * wrapper. A change to one overload must be made in both.
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Category entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String slug = entity.getName();
        if (slug != null) {
            stmt.bindString(2, slug);
        }

        Long seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(3, seq);
        }

        Integer count = entity.getTrickCount();
        if (count != null) {
            stmt.bindLong(4, count);
        }
        stmt.bindLong(5, entity.getSportId());
    }

    @Override
    public boolean hasKey(Category entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(Category entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // Column k of the entity is read at offset + k; for example, with offset 3 the count comes
        // from cursor column 6. The null checks keep SQL NULL as null in the boxed fields.
        Category entity = new Category( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // slug
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // seq
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // count
                cursor.getLong(offset + 4) // sportId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSeq(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTrickCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setSportId(cursor.getLong(offset + 4));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * After an insert, the SQLite row id becomes the entity's id, because _id is the INTEGER
     * PRIMARY KEY.
     */
    @Override
    protected final Long updateKeyAfterInsert(Category entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }


    /** Loads the categories that belong to the sport with the given id. */
    public List<Category> findBySportId(long sportId) {
        // The query is built once under the DAO lock with a placeholder value. Each call then
        // takes the thread-specific copy and sets parameter 0 to sportId, so concurrent callers
        // never share parameters.
        synchronized (this) {
            if (sportQuery == null) {
                QueryBuilder<Category> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.SportId.eq(null));
                sportQuery = queryBuilder.build();
            }
        }
        Query<Category> query = sportQuery.forCurrentThread();
        query.setParameter(0, sportId);
        return query.list();
    }

    /**
     * Built lazily by findBySportId and reused for every later call.
     */
    private Query<Category> sportQuery;

}
