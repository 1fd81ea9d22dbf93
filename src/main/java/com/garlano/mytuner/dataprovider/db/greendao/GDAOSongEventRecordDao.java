/*
 * Maps rows of app_song_event to SongEventRecord entities: a numeric id key, radio and song ids, a
 * metadata text, two flags and start and end date texts. AbstractDao calls bindValues to fill
 * statements at parameters 1 to 8, readEntity to rebuild records from cursor columns offset to
 * offset+7, and updateKeyAfterInsert to store the new row id in id. The Properties ordinals, the
 * bind parameter numbers and the read offsets must change together, or values land in the wrong
 * column. Metadata and dates are stored as the strings handed in, without parsing.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.SongEventRecord;

/** DAO for table "app_song_event": song events kept until they are sent with the statistics. */
public class GDAOSongEventRecordDao extends AbstractDao<SongEventRecord, Long> {

    public static final String TABLENAME = "app_song_event";

    /**
     * The third Property argument is the entity field and the last is the column. They differ for
     * Metadata (rawMetadata to metadata), StartDate (startDate to start_date) and EndDate (endDate
     * to end_date).
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "radio");
        public final static Property Song = new Property(2, Long.class, "song", false, "song");
        public final static Property Metadata = new Property(3, String.class, "rawMetadata", false, "metadata");
        public final static Property WasZapping = new Property(4, Boolean.class, "was_zapping", false, "was_zapping");
        public final static Property IncreasedVolume = new Property(5, Boolean.class, "increased_volume", false, "increased_volume");
        public final static Property StartDate = new Property(6, String.class, "startDate", false, "start_date");
        public final static Property EndDate = new Property(7, String.class, "endDate", false, "end_date");
    }

    public GDAOSongEventRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SongEventRecord e) {
        stmt.clearBindings();
        // Each field is bound only when non-null; after clearBindings the unbound ones stay NULL.
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.radio != null) stmt.bindLong(2, e.radio);
        if (e.song != null) stmt.bindLong(3, e.song);
        if (e.rawMetadata != null) stmt.bindString(4, e.rawMetadata);
        // Flags are stored as 1 or 0, and a null flag stays NULL instead of defaulting to false.
        if (e.was_zapping != null) stmt.bindLong(5, e.was_zapping ? 1L : 0L);
        if (e.increased_volume != null) stmt.bindLong(6, e.increased_volume ? 1L : 0L);
        if (e.startDate != null) stmt.bindString(7, e.startDate);
        if (e.endDate != null) stmt.bindString(8, e.endDate);
    }

    /**
     * Same bindings as the DatabaseStatement overload, for the SQLiteStatement path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SongEventRecord e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.radio != null) stmt.bindLong(2, e.radio);
        if (e.song != null) stmt.bindLong(3, e.song);
        if (e.rawMetadata != null) stmt.bindString(4, e.rawMetadata);
        if (e.was_zapping != null) stmt.bindLong(5, e.was_zapping ? 1L : 0L);
        if (e.increased_volume != null) stmt.bindLong(6, e.increased_volume ? 1L : 0L);
        if (e.startDate != null) stmt.bindString(7, e.startDate);
        if (e.endDate != null) stmt.bindString(8, e.endDate);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public SongEventRecord readEntity(Cursor cursor, int offset) {
        // Empty record completed by the overload below, so both read paths share one mapping.
        SongEventRecord entity = new SongEventRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SongEventRecord entity, int offset) {
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.radio = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.song = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.rawMetadata = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        // Any non-zero stored value reads as true, and NULL stays null so an unknown flag is kept
        // apart from false.
        entity.was_zapping = cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0;
        entity.increased_volume = cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0;
        entity.startDate = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.endDate = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }

    @Override
    protected final Long updateKeyAfterInsert(SongEventRecord entity, long rowId) {
        // Keeps the inserted row id on the record so it can later be updated or deleted by key.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(SongEventRecord entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(SongEventRecord entity) {
        // Needs a non-null entity; a null id marks an event not yet inserted.
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
