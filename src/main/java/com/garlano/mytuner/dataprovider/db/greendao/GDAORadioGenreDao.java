/*
 * Maps rows of the radios_genres link table, two integer columns, to RadioCityLink entities. The
 * key type is Void: readKey, getKey and updateKeyAfterInsert always return null and hasKey always
 * returns false, so this DAO gives AbstractDao no key to load, update or delete by. Inserts bind
 * the radio id and genre id at parameters 1 and 2, and reads take them from offset and offset+1.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.RadioCityLink;

/**
 * DAO for table "radios_genres" (radio to genre links). RadioCityLink keeps the genre id in
 * cityId; the row id is not read.
 */
public class GDAORadioGenreDao extends AbstractDao<RadioCityLink, Void> {

    public static final String TABLENAME = "radios_genres";

    public static class Properties {
        public final static Property Radio = new Property(0, Long.class, "radioId", false, "radio");
        public final static Property Genre = new Property(1, Long.class, "cityId", false, "genre");
    }

    public GDAORadioGenreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RadioCityLink e) {
        stmt.clearBindings();
        // A null id is left unbound, so after clearBindings that column receives NULL.
        if (e.radioId != null) stmt.bindLong(1, e.radioId);
        if (e.cityId != null) stmt.bindLong(2, e.cityId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RadioCityLink e) {
        stmt.clearBindings();
        if (e.radioId != null) stmt.bindLong(1, e.radioId);
        if (e.cityId != null) stmt.bindLong(2, e.cityId);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public RadioCityLink readEntity(Cursor cursor, int offset) {
        // Builds the link in one step from the two columns; a NULL column gives a null id.
        return new RadioCityLink(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, RadioCityLink entity, int offset) {
        entity.radioId = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.cityId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    protected final Void updateKeyAfterInsert(RadioCityLink entity, long rowId) {
        // No key to write back; the SQLite row id is discarded.
        return null;
    }

    @Override
    public Void getKey(RadioCityLink entity) {
        return null;
    }

    @Override
    public boolean hasKey(RadioCityLink entity) {
        // Always false, whatever the entity holds, because the link has no single key.
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
