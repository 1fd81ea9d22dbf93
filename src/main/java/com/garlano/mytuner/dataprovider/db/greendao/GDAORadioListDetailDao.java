/*
 * Maps rows of the radio_list_detail table to RadioGenreLink entities, each holding a row id, a
 * radio id and a radio list id. The row id in the first column is the key. readKey reads it from
 * offset, getKey and hasKey inspect linkId, and updateKeyAfterInsert stores the new row id in
 * linkId after an insert. For ordinal n, binding uses parameter n+1 and reading uses cursor
 * offset+n.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.RadioGenreLink;

/**
 * DAO for table "radio_list_detail" (radios of a radio list). RadioGenreLink keeps the row id in
 * linkId and the list id in genreId.
 */
public class GDAORadioListDetailDao extends AbstractDao<RadioGenreLink, Long> {

    public static final String TABLENAME = "radio_list_detail";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "linkId", true, "id");
        public final static Property Radio = new Property(1, Long.class, "radioId", false, "radio");
        public final static Property Radio_list = new Property(2, Long.class, "genreId", false, "radio_list");
    }

    public GDAORadioListDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RadioGenreLink e) {
        stmt.clearBindings();
        // A null linkId is not bound, so after clearBindings the id parameter is NULL. The same
        // rule holds for radioId and genreId.
        if (e.linkId != null) stmt.bindLong(1, e.linkId);
        if (e.radioId != null) stmt.bindLong(2, e.radioId);
        if (e.genreId != null) stmt.bindLong(3, e.genreId);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RadioGenreLink e) {
        stmt.clearBindings();
        if (e.linkId != null) stmt.bindLong(1, e.linkId);
        if (e.radioId != null) stmt.bindLong(2, e.radioId);
        if (e.genreId != null) stmt.bindLong(3, e.genreId);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public RadioGenreLink readEntity(Cursor cursor, int offset) {
        // Columns are read in Properties order: id at offset, radio at offset+1 and radio_list at
        // offset+2, each NULL giving null.
        return new RadioGenreLink(cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, RadioGenreLink entity, int offset) {
        // Overwrites all three fields of an existing entity, so nothing from its earlier state
        // survives a refresh.
        entity.linkId = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.radioId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.genreId = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }

    @Override
    protected final Long updateKeyAfterInsert(RadioGenreLink entity, long rowId) {
        // Stores the row id so that later updates or deletes by key find this row; returns the
        // same value as the key.
        entity.linkId = rowId;
        return rowId;
    }

    @Override
    public Long getKey(RadioGenreLink entity) {
        return entity != null ? entity.linkId : null;
    }

    @Override
    public boolean hasKey(RadioGenreLink entity) {
        // Requires a non-null entity; a null linkId marks a link that has not been inserted.
        return entity.linkId != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
