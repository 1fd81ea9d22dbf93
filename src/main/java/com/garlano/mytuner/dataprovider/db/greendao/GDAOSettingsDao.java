/*
 * Maps the settings table, a text key with a text value, to KeyValue entities. The key string
 * itself is the DAO key: readKey returns the key column, and updateKeyAfterInsert returns the
 * entity's own key rather than the SQLite row id, which is ignored. Both columns are bound and
 * read as text.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.KeyValue;

/** DAO for table "settings": one text value per key. */
public class GDAOSettingsDao extends AbstractDao<KeyValue, String> {

    public static final String TABLENAME = "settings";

    public static class Properties {
        public final static Property Key = new Property(0, String.class, "key", true, "key");
        public final static Property Value = new Property(1, String.class, "value", false, "value");
    }

    public GDAOSettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyValue e) {
        stmt.clearBindings();
        // A null key or value is left unbound, so after clearBindings that parameter is NULL.
        if (e.getKey() != null) stmt.bindString(1, e.getKey());
        if (e.getValue() != null) stmt.bindString(2, e.getValue());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyValue e) {
        stmt.clearBindings();
        if (e.getKey() != null) stmt.bindString(1, e.getKey());
        if (e.getValue() != null) stmt.bindString(2, e.getValue());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public KeyValue readEntity(Cursor cursor, int offset) {
        // Reuses readKey for column 0 so key decoding lives in one place; the value is at
        // offset+1.
        return new KeyValue(readKey(cursor, offset), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, KeyValue entity, int offset) {
        // Overwrites both key and value, so a refreshed entity reflects the row exactly, including
        // a NULL value read as null.
        entity.setKey(readKey(cursor, offset));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(KeyValue entity, long rowId) {
        // The row id is not used: the entity was inserted under its key, which is returned
        // unchanged.
        return entity.getKey();
    }

    @Override
    public String getKey(KeyValue entity) {
        return entity != null ? entity.getKey() : null;
    }

    @Override
    public boolean hasKey(KeyValue entity) {
        // Needs a non-null entity; a KeyValue with a null key counts as having no key.
        return entity.getKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
