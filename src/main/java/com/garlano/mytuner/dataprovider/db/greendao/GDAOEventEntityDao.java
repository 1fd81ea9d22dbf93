/*
 * Maps EventEntity rows of app_volume_change for greenDAO: an id, a text start date, and the start
 * and end volumes. bindValues binds them in Properties order, and readEntity reads them back in
 * the same order. Field names equal column names here. Null fields become NULL columns, NULL
 * columns become null fields, and updateKeyAfterInsert copies the SQLite row id into id.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.EventEntity;

/** DAO for table "app_volume_change": volume fades kept until they are sent with the statistics. */
public class GDAOEventEntityDao extends AbstractDao<EventEntity, Long> {

    public static final String TABLENAME = "app_volume_change";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property StartDate = new Property(1, String.class, "start_date", false, "start_date");
        public final static Property StartVolume = new Property(2, Float.class, "start_volume", false, "start_volume");
        public final static Property EndVolume = new Property(3, Float.class, "end_volume", false, "end_volume");
    }

    public GDAOEventEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EventEntity e) {
        // Clearing first keeps a null volume or date from inheriting the value bound for the
        // previous event on the reused statement.
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.start_date != null) stmt.bindString(2, e.start_date);
        // The Float widens to double for binding, since the statement has no float binder; 0.25f
        // is stored as 0.25.
        if (e.start_volume != null) stmt.bindDouble(3, e.start_volume);
        if (e.end_volume != null) stmt.bindDouble(4, e.end_volume);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EventEntity e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.start_date != null) stmt.bindString(2, e.start_date);
        if (e.start_volume != null) stmt.bindDouble(3, e.start_volume);
        if (e.end_volume != null) stmt.bindDouble(4, e.end_volume);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public EventEntity readEntity(Cursor cursor, int offset) {
        EventEntity entity = new EventEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventEntity entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.start_date = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        // Reading back with getFloat narrows the stored double again, so a value written from a
        // Float returns the same Float.
        entity.start_volume = cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2);
        entity.end_volume = cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3);
    }

    @Override
    protected final Long updateKeyAfterInsert(EventEntity entity, long rowId) {
        // The returned row id is also the new key: an event inserted with a null id at row 3 gets
        // id 3.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(EventEntity entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(EventEntity entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
