/*
 * Maps CategoryTranslation entities to the CATEGORY_TRANSLATION table for greenDAO and links each
 * row to a category through CAT_ID. It uses the same positional scheme as the category mapping, so
 * schema creation, binding into slots 1 to 5 and reading from offset + 0 to + 4 must keep one
 * column order. Unlike the category table, every column except _id is NOT NULL, and ids are
 * AUTOINCREMENT.
 */
package com.obretia.ride_allinone.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import app.databinding.font.CategoryTranslation;
import app.databinding.font.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

public class CategoryTranslationDao extends AbstractDao<CategoryTranslation, Long> {

    public static final String TABLENAME = "CATEGORY_TRANSLATION";

    /**
     * Properties of entity CategoryTranslation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Locale = new Property(2, String.class, "locale", false, "LOCALE");
        public final static Property Header = new Property(3, String.class, "header", false, "HEADER");
        public final static Property CatId = new Property(4, long.class, "catId", false, "CAT_ID");
    };

    private DaoSession daoSession;


    public CategoryTranslationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row for a new translation.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY_TRANSLATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"LOCALE\" TEXT NOT NULL ," + // 2: locale
                "\"HEADER\" TEXT NOT NULL ," + // 3: header
                "\"CAT_ID\" INTEGER NOT NULL );"); // 4: catId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY_TRANSLATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void attachEntity(CategoryTranslation entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CategoryTranslation entity) {
        stmt.clearBindings();

        // A null id is left unbound, so SQLite assigns one on insert, and updateKeyAfterInsert
        // writes it back to the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // These fields are bound without null checks, so a null name, locale or header would fail
        // here. The entity holds the title in name and the language code in locale, as readEntity
        // reads them back.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getLocale());
        // The HEADER column is written from getDescription and read back through setDescription.
        stmt.bindString(4, entity.getDescription());
        stmt.bindLong(5, entity.getCategoryId());
    }

    /**
     * Mirrors the SQLiteStatement overload, and both must bind the same slots in the same order.
     */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, CategoryTranslation entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getLocale());
        stmt.bindString(4, entity.getDescription());
        stmt.bindLong(5, entity.getCategoryId());
    }

    /**
     * An entity with a null id is treated as not yet stored.
     */
    @Override
    public boolean hasKey(CategoryTranslation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(CategoryTranslation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public CategoryTranslation readEntity(Cursor cursor, int offset) {
        // Only the id is null-checked, because the other four columns are NOT NULL in the table.
        // For example, with offset 0 the locale is read from column 2.
        CategoryTranslation entity = new CategoryTranslation( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.getString(offset + 2), // locale
                cursor.getString(offset + 3), // header
                cursor.getLong(offset + 4) // catId
        );
        return entity;
    }

    /**
     * Refills an existing entity in place, using the same column order as the constructor form
     * above.
     */
    @Override
    public void readEntity(Cursor cursor, CategoryTranslation entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setLocale(cursor.getString(offset + 2));
        entity.setDescription(cursor.getString(offset + 3));
        entity.setCategoryId(cursor.getLong(offset + 4));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Copies the row id that SQLite assigned into the entity, so later updates and deletes can
     * find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(CategoryTranslation entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

}
