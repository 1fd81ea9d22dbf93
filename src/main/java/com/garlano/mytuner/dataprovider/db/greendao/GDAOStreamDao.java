/*
 * Maps Stream entities to rows of the stream table through greenDAO's AbstractDao. Each Property's
 * ordinal fixes a column's place: bindValues writes a field to statement parameter ordinal plus
 * one, and readEntity reads cursor column offset plus ordinal, so the Properties list and all
 * three methods must change together. The streamId field is the key, filled from the SQLite row id
 * after an insert, and each entity the DAO attaches is given the session passed to the
 * constructor.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Stream;

/**
 * DAO for table "stream". The entity keeps its owning radio's id in radio; a radio reaches its
 * streams through queryRadioStreams.
 */
public class GDAOStreamDao extends AbstractDao<Stream, Long> {

    public static final String TABLENAME = "stream";

    /**
     * The arguments are ordinal, Java type, entity field name, primary-key flag and column name,
     * so a field and its column may differ, as encodedUrl is stored in url and paramsJson in
     * params.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "streamId", true, "id");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "radio");
        public final static Property Url = new Property(2, String.class, "encodedUrl", false, "url");
        public final static Property Position = new Property(3, Long.class, "position", false, "position");
        public final static Property Bitrate = new Property(4, Long.class, "bitrate", false, "bitrate");
        public final static Property Quality = new Property(5, Long.class, "quality", false, "quality");
        public final static Property Params = new Property(6, String.class, "paramsJson", false, "params");
    }

    /**
     * Kept for attachEntity, which hands it to each entity the DAO attaches.
     */
    private DaoSession daoSession;

    public GDAOStreamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Streams of one radio, in their stored position order. */
    public List<Stream> queryRadioStreams(Long radioId) {
        return queryBuilder().where(Properties.Radio.eq(radioId)).orderAsc(Properties.Position).list();
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Stream e) {
        // Clearing first means a null field leaves its parameter unbound, which SQLite treats as
        // NULL; otherwise a value bound for the previous entity on a reused statement would be
        // written instead.
        stmt.clearBindings();
        if (e.streamId != null) stmt.bindLong(1, e.streamId);
        if (e.radio != null) stmt.bindLong(2, e.radio);
        if (e.encodedUrl != null) stmt.bindString(3, e.encodedUrl);
        if (e.position != null) stmt.bindLong(4, e.position);
        if (e.bitrate != null) stmt.bindLong(5, e.bitrate);
        if (e.quality != null) stmt.bindLong(6, e.quality);
        if (e.paramsJson != null) stmt.bindString(7, e.paramsJson);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Stream e) {
        stmt.clearBindings();
        if (e.streamId != null) stmt.bindLong(1, e.streamId);
        if (e.radio != null) stmt.bindLong(2, e.radio);
        if (e.encodedUrl != null) stmt.bindString(3, e.encodedUrl);
        if (e.position != null) stmt.bindLong(4, e.position);
        if (e.bitrate != null) stmt.bindLong(5, e.bitrate);
        if (e.quality != null) stmt.bindLong(6, e.quality);
        if (e.paramsJson != null) stmt.bindString(7, e.paramsJson);
    }

    @Override
    protected final void attachEntity(Stream entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first so a NULL id column yields a null key rather than whatever
        // getLong returns for NULL.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Stream readEntity(Cursor cursor, int offset) {
        // The new entity is filled by the three-argument readEntity, so the column mapping lives
        // in one place.
        Stream entity = new Stream(null, null, null, null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Stream entity, int offset) {
        // offset lets the stream columns begin later in a wider cursor; with offset 3, for
        // example, url is read from column 5.
        entity.streamId = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.radio = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.encodedUrl = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.position = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        entity.bitrate = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        entity.quality = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
        entity.paramsJson = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    @Override
    protected final Long updateKeyAfterInsert(Stream entity, long rowId) {
        // Copies the row id SQLite returned into streamId, so an entity inserted without an id
        // afterwards carries the one it was stored under.
        entity.setStreamId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Stream entity) {
        return entity != null ? entity.getStreamId() : null;
    }

    @Override
    public boolean hasKey(Stream entity) {
        return entity.getStreamId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
