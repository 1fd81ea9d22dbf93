/*
 * Maps PendingTarget entities to the app_radio_play table for greenDAO. bindValues writes twelve
 * columns into slots 1 to 12, and readEntity reads them from offsets 0 to 11 in Properties order.
 * Several fields carry a column of another name: songKey holds start_date, songRegister end_date,
 * albumKey connecting_date, description error_description, metadata has_metadata, title song_title
 * and artist artist_name. Queries should therefore go through the Properties constants, whose last
 * argument is the real column. Inserts take their key from the SQLite row id, and rows can be
 * updated or deleted by it.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.PendingTarget;

/** DAO for table "app_radio_play": radio plays (radio history) kept until they are sent with the statistics. */
public class GDAOPendingTargetDao extends AbstractDao<PendingTarget, Long> {

    public static final String TABLENAME = "app_radio_play";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "radio");
        public final static Property Stream = new Property(2, Long.class, "stream", false, "stream");
        public final static Property Success = new Property(3, Boolean.class, "success", false, "success");
        /**
         * The three date columns are kept as text in the songKey, songRegister and albumKey
         * fields; the DAO neither parses nor checks them.
         */
        public final static Property StartDate = new Property(4, String.class, "songKey", false, "start_date");
        public final static Property EndDate = new Property(5, String.class, "songRegister", false, "end_date");
        public final static Property ConnectingDate = new Property(6, String.class, "albumKey", false, "connecting_date");
        public final static Property ErrorDescription = new Property(7, String.class, "description", false, "error_description");
        public final static Property HasMetadata = new Property(8, Boolean.class, "metadata", false, "has_metadata");
        public final static Property Source = new Property(9, String.class, "source", false, "source");
        public final static Property SongTitle = new Property(10, String.class, "title", false, "song_title");
        public final static Property ArtistName = new Property(11, String.class, "artist", false, "artist_name");
    }

    public GDAOPendingTargetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PendingTarget e) {
        // Clearing first makes each null field bind NULL instead of the value left from the
        // previous play on the reused statement.
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.radio != null) stmt.bindLong(2, e.radio);
        if (e.stream != null) stmt.bindLong(3, e.stream);
        // Both flags, success and metadata, are bound as 1 for true and 0 for false; a null flag
        // stays NULL.
        if (e.success != null) stmt.bindLong(4, e.success ? 1L : 0L);
        if (e.songKey != null) stmt.bindString(5, e.songKey);
        if (e.songRegister != null) stmt.bindString(6, e.songRegister);
        if (e.albumKey != null) stmt.bindString(7, e.albumKey);
        if (e.description != null) stmt.bindString(8, e.description);
        if (e.metadata != null) stmt.bindLong(9, e.metadata ? 1L : 0L);
        if (e.source != null) stmt.bindString(10, e.source);
        if (e.title != null) stmt.bindString(11, e.title);
        if (e.artist != null) stmt.bindString(12, e.artist);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PendingTarget e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.radio != null) stmt.bindLong(2, e.radio);
        if (e.stream != null) stmt.bindLong(3, e.stream);
        if (e.success != null) stmt.bindLong(4, e.success ? 1L : 0L);
        if (e.songKey != null) stmt.bindString(5, e.songKey);
        if (e.songRegister != null) stmt.bindString(6, e.songRegister);
        if (e.albumKey != null) stmt.bindString(7, e.albumKey);
        if (e.description != null) stmt.bindString(8, e.description);
        if (e.metadata != null) stmt.bindLong(9, e.metadata ? 1L : 0L);
        if (e.source != null) stmt.bindString(10, e.source);
        if (e.title != null) stmt.bindString(11, e.title);
        if (e.artist != null) stmt.bindString(12, e.artist);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PendingTarget readEntity(Cursor cursor, int offset) {
        PendingTarget entity = new PendingTarget();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PendingTarget entity, int offset) {
        // The start offset lets this read a PendingTarget from a joined cursor; each field's
        // offset must equal its Property ordinal.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.radio = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.stream = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        // Reading a flag back, any nonzero value is true: 1 gives true, 0 gives false, and NULL
        // gives null.
        entity.success = cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0;
        entity.songKey = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.songRegister = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.albumKey = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.description = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.metadata = cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0;
        entity.source = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.title = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.artist = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
    }

    @Override
    protected final Long updateKeyAfterInsert(PendingTarget entity, long rowId) {
        // Example: a play inserted with a null id as row 100 gets id 100, so a later update
        // rewrites that row rather than adding one.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(PendingTarget entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(PendingTarget entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
