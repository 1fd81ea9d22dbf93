/*
 * Maps rows of user_selected_entities to UserPreference entities, reading and writing only through
 * its getters and setters: five integer columns id, type, subtype, timestamp and n_ord. The key
 * type is Void: readKey, getKey and updateKeyAfterInsert return null and hasKey returns false, so
 * this DAO supplies no key for AbstractDao's key-based calls. Rows are written and read as whole
 * entities or picked out by queries on these properties.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.UserPreference;

/**
 * DAO for table "user_selected_entities" (favorites and recents). The row is keyed by
 * (id, type, subtype) in the table, so the entity has no single DAO key. UserPreference holds id
 * in preferenceId, type in volume, subtype in fadeSeconds, timestamp in streamId and n_ord in
 * sleepTimer.
 */
public class GDAOUserSelectedEntityDao extends AbstractDao<UserPreference, Void> {

    public static final String TABLENAME = "user_selected_entities";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "preferenceId", false, "id");
        /**
         * Type, Subtype and N_ord are Integer properties read with getInt, while Id and Timestamp
         * are Long and read with getLong. The three Integer columns must therefore hold values
         * that fit in an int.
         */
        public final static Property Type = new Property(1, Integer.class, "volume", false, "type");
        public final static Property Subtype = new Property(2, Integer.class, "fadeSeconds", false, "subtype");
        public final static Property Timestamp = new Property(3, Long.class, "streamId", false, "timestamp");
        public final static Property N_ord = new Property(4, Integer.class, "sleepTimer", false, "n_ord");
    }

    public GDAOUserSelectedEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserPreference e) {
        stmt.clearBindings();
        // A null getter result leaves the parameter unbound, so that column is NULL after
        // clearBindings. Integer values widen to long for bindLong.
        if (e.getPreferenceId() != null) stmt.bindLong(1, e.getPreferenceId());
        if (e.getVolume() != null) stmt.bindLong(2, e.getVolume());
        if (e.getFadeSeconds() != null) stmt.bindLong(3, e.getFadeSeconds());
        if (e.getStreamId() != null) stmt.bindLong(4, e.getStreamId());
        if (e.getSleepTimer() != null) stmt.bindLong(5, e.getSleepTimer());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserPreference e) {
        stmt.clearBindings();
        if (e.getPreferenceId() != null) stmt.bindLong(1, e.getPreferenceId());
        if (e.getVolume() != null) stmt.bindLong(2, e.getVolume());
        if (e.getFadeSeconds() != null) stmt.bindLong(3, e.getFadeSeconds());
        if (e.getStreamId() != null) stmt.bindLong(4, e.getStreamId());
        if (e.getSleepTimer() != null) stmt.bindLong(5, e.getSleepTimer());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public UserPreference readEntity(Cursor cursor, int offset) {
        // Empty entity filled through setters by the overload below, so both read paths share one
        // mapping.
        UserPreference entity = new UserPreference();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserPreference entity, int offset) {
        // Every column is read NULL-aware, so a missing subtype or n_ord comes back as null rather
        // than 0.
        entity.setPreferenceId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setVolume(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setFadeSeconds(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStreamId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSleepTimer(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected final Void updateKeyAfterInsert(UserPreference entity, long rowId) {
        // Nothing to write back, because the entity has no key field; the row id is discarded.
        return null;
    }

    @Override
    public Void getKey(UserPreference entity) {
        return null;
    }

    @Override
    public boolean hasKey(UserPreference entity) {
        // Always false, so no UserPreference is treated as carrying a key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
