/*
 * Maps Country entities to the country table for greenDAO. bindValues writes id, name, code and a
 * show-in-list flag, and readEntity reads them back in the same column order. Every column is
 * nullable on both paths: a null field leaves its slot unbound, and a NULL column yields a null
 * field. After an insert, updateKeyAfterInsert copies the row id into id.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.Country;
import app.dataprovider.entity.DaoSession;

/** DAO for table "country". */
public class GDAOCountryDao extends AbstractDao<Country, Long> {

    public static final String TABLENAME = "country";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Code = new Property(2, String.class, "code", false, "code");
        public final static Property Show_in_list = new Property(3, Boolean.class, "showInList", false, "show_in_list");
    }

    public GDAOCountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Country e) {
        // Slots left unbound after clearing are NULL, so a null name or code is stored as NULL,
        // not as the previous row's value.
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.name != null) stmt.bindString(2, e.name);
        if (e.code != null) stmt.bindString(3, e.code);
        // SQLite has no boolean type, so true is bound as 1 and false as 0.
        if (e.showInList != null) stmt.bindLong(4, e.showInList ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Country e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.name != null) stmt.bindString(2, e.name);
        if (e.code != null) stmt.bindString(3, e.code);
        if (e.showInList != null) stmt.bindLong(4, e.showInList ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Country readEntity(Cursor cursor, int offset) {
        Country entity = new Country();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Country entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.code = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        // Any nonzero value reads as true, so 1 gives true, 0 gives false, and NULL gives null
        // rather than false.
        entity.showInList = cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(Country entity, long rowId) {
        // SQLite's row id becomes the key, so a Country inserted without an id can then be found
        // or updated by it.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Country entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(Country entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
