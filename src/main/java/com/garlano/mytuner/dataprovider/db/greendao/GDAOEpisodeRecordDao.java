/*
 * Maps EpisodeRecord entities to the app_podcast_play table for greenDAO. bindValues writes the
 * seven fields into statement slots 1 to 7, and readEntity reads them back from cursor offsets 0
 * to 6, both in Properties order. Field and column names differ in places: duration goes to
 * time_played and successful goes to success, so the Properties table is where that link is kept.
 * Inserts get their key from SQLite through updateKeyAfterInsert, and isEntityUpdateable lets rows
 * be changed or deleted by that key.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.EpisodeRecord;

/** DAO for table "app_podcast_play": podcast plays kept until they are sent with the statistics. */
public class GDAOEpisodeRecordDao extends AbstractDao<EpisodeRecord, Long> {

    public static final String TABLENAME = "app_podcast_play";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Podcast = new Property(1, Long.class, "podcastId", false, "podcast");
        public final static Property Episode = new Property(2, Long.class, "episodeId", false, "episode");
        /**
         * The duration field is stored in column time_played, so queries on played time must use
         * this property, not a column called duration.
         */
        public final static Property TimePlayed = new Property(3, Long.class, "duration", false, "time_played");
        /**
         * Start and end dates are kept as text in whatever form the entity holds; the DAO neither
         * parses nor checks them.
         */
        public final static Property StartDate = new Property(4, String.class, "startDate", false, "start_date");
        public final static Property EndDate = new Property(5, String.class, "endDate", false, "end_date");
        public final static Property Success = new Property(6, Boolean.class, "successful", false, "success");
    }

    public GDAOEpisodeRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EpisodeRecord e) {
        // Clearing first means a null field binds NULL instead of a value left from the previous
        // record on the reused statement.
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.podcastId != null) stmt.bindLong(2, e.podcastId);
        if (e.episodeId != null) stmt.bindLong(3, e.episodeId);
        if (e.duration != null) stmt.bindLong(4, e.duration);
        if (e.startDate != null) stmt.bindString(5, e.startDate);
        if (e.endDate != null) stmt.bindString(6, e.endDate);
        // Stored as 1 or 0. In readEntity any nonzero short becomes true, and NULL stays null.
        if (e.successful != null) stmt.bindLong(7, e.successful ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EpisodeRecord e) {
        stmt.clearBindings();
        if (e.id != null) stmt.bindLong(1, e.id);
        if (e.podcastId != null) stmt.bindLong(2, e.podcastId);
        if (e.episodeId != null) stmt.bindLong(3, e.episodeId);
        if (e.duration != null) stmt.bindLong(4, e.duration);
        if (e.startDate != null) stmt.bindString(5, e.startDate);
        if (e.endDate != null) stmt.bindString(6, e.endDate);
        if (e.successful != null) stmt.bindLong(7, e.successful ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public EpisodeRecord readEntity(Cursor cursor, int offset) {
        EpisodeRecord entity = new EpisodeRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EpisodeRecord entity, int offset) {
        // Each offset is the Property ordinal added to the start offset, so reordering Properties
        // needs the same change here and in both bindValues.
        entity.id = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.podcastId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.episodeId = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.duration = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.startDate = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.endDate = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.successful = cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0;
    }

    @Override
    protected final Long updateKeyAfterInsert(EpisodeRecord entity, long rowId) {
        // Example: a record inserted with a null id at row 7 gets id 7, so the next update targets
        // that row.
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(EpisodeRecord entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    public boolean hasKey(EpisodeRecord entity) {
        return entity.id != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
