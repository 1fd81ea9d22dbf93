/*
 * Maps rows of the state table to Region2 entities holding an id, a name and a country id. The id
 * column is the key: readKey reads it, updateKeyAfterInsert stores a new row id in regionId, and
 * getKey and hasKey test regionId. The DAO keeps the session it was built with and passes it to
 * every entity through attachEntity.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Region2;

/** DAO for table "state"; Region2 keeps the state id in regionId. */
public class GDAOStateDao extends AbstractDao<Region2, Long> {

    public static final String TABLENAME = "state";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "regionId", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Country = new Property(2, Long.class, "countryId", false, "country");
    }

    /**
     * Session passed to each Region2 in attachEntity; it is fixed at construction.
     */
    private final DaoSession daoSession;

    public GDAOStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Region2 e) {
        stmt.clearBindings();
        // A null field leaves its parameter unbound, so after clearBindings the column receives
        // NULL.
        if (e.regionId != null) stmt.bindLong(1, e.regionId);
        if (e.name != null) stmt.bindString(2, e.name);
        if (e.countryId != null) stmt.bindLong(3, e.countryId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Region2 e) {
        stmt.clearBindings();
        if (e.regionId != null) stmt.bindLong(1, e.regionId);
        if (e.name != null) stmt.bindString(2, e.name);
        if (e.countryId != null) stmt.bindLong(3, e.countryId);
    }

    @Override
    protected final void attachEntity(Region2 entity) {
        // Base handling runs first, and then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Region2 readEntity(Cursor cursor, int offset) {
        // Builds the entity through its constructor in column order: id, name, country.
        return new Region2(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, Region2 entity, int offset) {
        // Overwrites all three fields, so a refresh replaces every value, including with null
        // where the column is NULL.
        entity.regionId = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.countryId = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(Region2 entity, long rowId) {
        // Stores the new row id so later updates and deletes by key reach this row.
        entity.regionId = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Region2 entity) {
        return entity != null ? entity.regionId : null;
    }

    @Override
    public boolean hasKey(Region2 entity) {
        // Needs a non-null entity; a null regionId means the state has not been inserted.
        return entity.regionId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
