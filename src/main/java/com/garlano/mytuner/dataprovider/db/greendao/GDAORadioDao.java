/*
 * Maps rows of the radio table to Radio entities and back for greenDAO's AbstractDao. AbstractDao
 * calls bindValues to fill insert and update statements, readKey and readEntity to turn cursor
 * rows into entities, and updateKeyAfterInsert to copy the new row id back into the entity. Both
 * bindValues overloads share the values helper, so the column order lives in one array that must
 * match the Properties ordinals 0 to 11 and the cursor offsets used in readEntity. Every entity
 * loaded or saved through this DAO is handed the session in attachEntity.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Radio;

/**
 * DAO for table "radio". The entity keeps the list position in stateId, the logo in slug, the
 * hidden flag in visible and the regional slug in genre.
 */
public class GDAORadioDao extends AbstractDao<Radio, Long> {

    public static final String TABLENAME = "radio";

    /**
     * The first argument of each Property is its column position: ordinal n is bound at statement
     * parameter n+1 and read at cursor offset+n. A new column therefore has to go into the same
     * position here, in values and in readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "radioId", true, "id");
        public final static Property Ord = new Property(1, Long.class, "stateId", false, "ord");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Logo = new Property(3, String.class, "slug", false, "logo");
        public final static Property Hidden = new Property(4, Boolean.class, "visible", false, "hidden");
        public final static Property Featured = new Property(5, Boolean.class, "featured", false, "featured");
        public final static Property Premium = new Property(6, Boolean.class, "premium", false, "premium");
        public final static Property Regional_slug = new Property(7, String.class, "genre", false, "regional_slug");
        public final static Property Website = new Property(8, String.class, "website", false, "website");
        public final static Property Logo_url = new Property(9, String.class, "logoUrl", false, "logo_url");
        public final static Property Country = new Property(10, Long.class, "countryId", false, "country");
        public final static Property Status = new Property(11, String.class, "status", false, "status");
    }

    /**
     * Session handed to each entity in attachEntity.
     */
    private DaoSession daoSession;

    public GDAORadioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Radio entity) {
        // The statement is reused between entities and a null value is simply not bound. Only this
        // clearing makes such a column NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            // The runtime type picks the binding: a Long binds as an integer, a Boolean as 1 or 0
            // (featured=true binds 1), and a String as text. A null matches no branch and stays
            // NULL, and any other type is skipped in the same way.
            if (v instanceof Long) stmt.bindLong(i + 1, (Long) v);
            else if (v instanceof Boolean) stmt.bindLong(i + 1, ((Boolean) v) ? 1L : 0L);
            else if (v instanceof String) stmt.bindString(i + 1, (String) v);
        }
    }

    /**
     * Same binding loop as the DatabaseStatement overload, used on the SQLiteStatement path.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Radio entity) {
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            if (v instanceof Long) stmt.bindLong(i + 1, (Long) v);
            else if (v instanceof Boolean) stmt.bindLong(i + 1, ((Boolean) v) ? 1L : 0L);
            else if (v instanceof String) stmt.bindString(i + 1, (String) v);
        }
    }

    /**
     * The array index is the column position, and index i goes to parameter i+1. For example,
     * radioId binds to parameter 1 (id) and status binds to parameter 12 (status).
     */
    private static Object[] values(Radio e) {
        return new Object[]{e.radioId, e.stateId, e.name, e.slug, e.visible, e.featured, e.premium,
                e.genre, e.website, e.logoUrl, e.countryId, e.status};
    }

    @Override
    protected final void attachEntity(Radio entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id column at offset; a NULL id gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Radio readEntity(Cursor cursor, int offset) {
        // Blank entity completed by the three-argument readEntity, so both read paths share one
        // column mapping.
        Radio entity = new Radio(null, null, null, null, null, null, null, null, null, null, null);
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Radio entity, int offset) {
        entity.radioId = cursor.isNull(offset) ? null : cursor.getLong(offset);
        entity.stateId = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.slug = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        // Boolean columns are stored as integers. Any non-zero value reads as true, 0 reads as
        // false, and NULL stays null rather than becoming false.
        entity.visible = cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0;
        entity.featured = cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0;
        entity.premium = cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0;
        entity.genre = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.website = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.logoUrl = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.countryId = cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10);
        entity.status = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
    }

    @Override
    protected final Long updateKeyAfterInsert(Radio entity, long rowId) {
        // Writes the generated row id into the entity so that later updates and deletes by key
        // reach the inserted row. The same id is returned as the key.
        entity.setRadioId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Radio entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getRadioId() : null;
    }

    @Override
    public boolean hasKey(Radio entity) {
        // Unlike getKey, this needs a non-null entity; a radio without an id counts as unsaved.
        return entity.getRadioId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
