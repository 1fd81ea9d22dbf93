/*
 * Maps Genre entities, an id and a name, to the genre table for greenDAO. bindValues fills slots 1
 * and 2, and readEntity reads offsets 0 and 1 in the same order. The base class calls these when
 * saving and loading, and updateKeyAfterInsert stores the row id SQLite assigns.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Genre;

/** DAO for table "genre". */
public class GDAOGenreDao extends AbstractDao<Genre, Long> {

    public static final String TABLENAME = "genre";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
    }

    public GDAOGenreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Genre e) {
        // Clearing first makes a null name bind NULL instead of the name bound for the previous
        // genre on the reused statement.
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.name != null) stmt.bindString(2, e.name);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Genre e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.name != null) stmt.bindString(2, e.name);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Genre readEntity(Cursor cursor, int offset) {
        Genre entity = new Genre();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Genre entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        // A NULL name column comes back as a null name, not as an empty string.
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    protected final Long updateKeyAfterInsert(Genre entity, long rowId) {
        // Example: a Genre inserted with a null id and stored as row 12 now has id 12, and hasKey
        // returns true.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(Genre entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(Genre entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
