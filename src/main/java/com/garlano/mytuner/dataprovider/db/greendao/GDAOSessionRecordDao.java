/*
 * Maps rows of app_session to SessionRecord entities: a numeric id key, a session id text, a date
 * text and a startup flag. AbstractDao calls bindValues to fill insert and update statements in
 * column order, readEntity to rebuild records from a cursor, and updateKeyAfterInsert to store the
 * generated row id in id. The date travels as text exactly as bound; this DAO neither parses nor
 * formats it.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.SessionRecord;

/** DAO for table "app_session": app sessions (start-up and later sessions) kept until they are sent with the statistics. */
public class GDAOSessionRecordDao extends AbstractDao<SessionRecord, Long> {

    public static final String TABLENAME = "app_session";

    /**
     * Ordinal n is both the statement parameter minus one and the cursor offset from the row
     * start, so these four must stay in step with bindValues and readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property SessionId = new Property(1, String.class, "session_id", false, "session_id");
        public final static Property Date = new Property(2, String.class, "date", false, "date");
        public final static Property Startup = new Property(3, Boolean.class, "startup", false, "startup");
    }

    public GDAOSessionRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SessionRecord e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.session_id != null) stmt.bindString(2, e.session_id);
        if (e.date != null) stmt.bindString(3, e.date);
        // startup is stored as 1 or 0, and a null flag leaves the column NULL. Three states
        // therefore survive a round trip: true, false and unknown.
        if (e.startup != null) stmt.bindLong(4, e.startup ? 1L : 0L);
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the SQLiteStatement path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SessionRecord e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.session_id != null) stmt.bindString(2, e.session_id);
        if (e.date != null) stmt.bindString(3, e.date);
        if (e.startup != null) stmt.bindLong(4, e.startup ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SessionRecord readEntity(Cursor cursor, int offset) {
        // Empty record completed by the overload below, so both read paths use one mapping.
        SessionRecord entity = new SessionRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SessionRecord entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.session_id = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.date = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        // Any non-zero stored value reads as true (1 or 2 give true, 0 gives false), and NULL
        // stays null.
        entity.startup = cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(SessionRecord entity, long rowId) {
        // Records the generated row id so the same object can later be updated or deleted by key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(SessionRecord entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(SessionRecord entity) {
        // Needs a non-null entity; a null id means the session has not been inserted yet.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
