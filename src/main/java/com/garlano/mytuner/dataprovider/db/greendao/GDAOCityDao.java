/*
 * Maps City entities to rows of the city table for greenDAO. The base class calls bindValues to
 * fill insert and update statements, readKey and readEntity to turn cursor rows back into objects,
 * and updateKeyAfterInsert to store the new row id. Column positions come from the Property
 * ordinals, so bind slot n and cursor offset n-1 refer to the same column. Only the id, state and
 * country columns are mapped here.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.City;
import app.dataprovider.entity.DaoSession;

/** DAO for table "city". The coordinates stay in the table for the distance queries. */
public class GDAOCityDao extends AbstractDao<City, Long> {

    public static final String TABLENAME = "city";

    /**
     * Ordinals must match the order used by bindValues and readEntity; the third argument names
     * the City field and the last one the column.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property State = new Property(1, Long.class, "stateId", false, "state");
        public final static Property Country = new Property(2, Long.class, "countryId", false, "country");
    }

    private final DaoSession daoSession;

    public GDAOCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, City e) {
        // Clearing first makes a null field insert NULL instead of keeping the value bound for an
        // earlier entity on the same reused statement.
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.stateId != null) stmt.bindLong(2, e.stateId);
        if (e.countryId != null) stmt.bindLong(3, e.countryId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, City e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.stateId != null) stmt.bindLong(2, e.stateId);
        if (e.countryId != null) stmt.bindLong(3, e.countryId);
    }

    @Override
    protected final void attachEntity(City entity) {
        super.attachEntity(entity);
        // Runs after the base class's own handling, so each City passed through here receives the
        // session.
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public City readEntity(Cursor cursor, int offset) {
        City entity = new City();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, City entity, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code reads both
        // plain and joined queries.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.stateId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.countryId = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(City entity, long rowId) {
        // Example: inserting a City with a null id that SQLite stores as row 42 sets id to 42, and
        // hasKey then returns true.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(City entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(City entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
