/*
 * Maps RadioTag entities to the radios_cities table for greenDAO, linking a radio id to a row id
 * and a frequency string. bindValues writes slots 1, 2 and 4, and both readEntity versions read
 * offsets 0, 1 and 3, so the third column is neither written nor read through this DAO. After an
 * insert, updateKeyAfterInsert takes the row id back from SQLite.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.RadioTag;

/**
 * DAO for table "radios_cities" (radio to city links). RadioTag keeps the row id in radioTagId and
 * the frequency in name; the city column is only joined on.
 */
public class GDAORadioCityDao extends AbstractDao<RadioTag, Long> {

    public static final String TABLENAME = "radios_cities";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "radioTagId", true, "id");
        public final static Property Radio = new Property(1, Long.class, "radioId", false, "radio");
        public final static Property City = new Property(2, Long.class, "city", false, "city");
        /**
         * Slot and offset follow this ordinal: frequency is fourth, so it binds at 4 and reads at
         * offset 3 even though City is never bound.
         */
        public final static Property Frequency = new Property(3, String.class, "name", false, "frequency");
    }

    public GDAORadioCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RadioTag e) {
        stmt.clearBindings();
        if (e.radioTagId != null) stmt.bindLong(1, e.radioTagId);
        if (e.radioId != null) stmt.bindLong(2, e.radioId);
        // Slot 3 stays unbound after clearing, so an insert through this DAO stores NULL in the
        // city column.
        if (e.name != null) stmt.bindString(4, e.name);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RadioTag e) {
        stmt.clearBindings();
        if (e.radioTagId != null) stmt.bindLong(1, e.radioTagId);
        if (e.radioId != null) stmt.bindLong(2, e.radioId);
        if (e.name != null) stmt.bindString(4, e.name);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public RadioTag readEntity(Cursor cursor, int offset) {
        // Builds the RadioTag through its three-argument constructor instead of filling a new
        // instance, passing the row id, radio id and frequency in that order.
        return new RadioTag(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, RadioTag entity, int offset) {
        entity.radioTagId = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.radioId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(RadioTag entity, long rowId) {
        // Example: a link inserted with a null radioTagId that becomes row 5 gets radioTagId 5,
        // the key that getKey and hasKey then use.
        entity.radioTagId = rowId;
        return rowId;
    }

    @Override
    public Long getKey(RadioTag entity) {
        return entity != null ? entity.radioTagId : null;
    }

    @Override
    public boolean hasKey(RadioTag entity) {
        return entity.radioTagId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
