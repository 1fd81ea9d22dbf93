/*
 * Converts AbNormalAd objects to and from database rows under short column names: toContentValues
 * for inserts and fromCursor for reads. The two are not symmetric. puuid is written but never read
 * back, and fromCursor also needs ads and last_seen columns that toContentValues never writes, so
 * its cursor must come from a query that produces them.
 */
package p.haeg.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;

/**
 * Maps abnormal ads to rows of abnormal_table, and rows read with their aggregate back to ads.
 */
public class AbNormalDao implements CursorConverter<AbNormalAd> {

    /** A row belongs to the session that writes it. */
    @NonNull
    public ContentValues toContentValues(@NonNull AbNormalAd ad) {
        ContentValues values = new ContentValues();
        // The session id comes from SessionInfo at write time, not from the ad. For example, one
        // ad stored in two sessions gives two rows with different puuid values.
        values.put("puuid", SessionInfo.INSTANCE.getSessionUuid().toString());
        values.put("iuuid", ad.getImp_id());
        values.put("cid", ad.getCreative_id());
        values.put("uid", ad.getUnit_id());
        values.put("adt", ad.getAd_type());
        values.put("adf", ad.getAd_format());
        values.put("adfc", ad.getAd_format_class());
        values.put("dt", ad.getDisplay_time());
        return values;
    }

    @NonNull
    @Override
    public AbNormalAd fromCursor(@NonNull Cursor cursor) {
        AbNormalAd ad = new AbNormalAd();
        // getColumnIndexOrThrow throws IllegalArgumentException for any absent column, so a cursor
        // lacking ads or last_seen fails the whole read instead of leaving defaults.
        ad.setImp_id(cursor.getString(cursor.getColumnIndexOrThrow("iuuid")));
        ad.setCreative_id(cursor.getString(cursor.getColumnIndexOrThrow("cid")));
        ad.setUnit_id(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        ad.setAd_type(cursor.getInt(cursor.getColumnIndexOrThrow("adt")));
        ad.setAd_format(cursor.getInt(cursor.getColumnIndexOrThrow("adf")));
        ad.setAd_format_class(cursor.getInt(cursor.getColumnIndexOrThrow("adfc")));
        ad.setDisplay_time(cursor.getLong(cursor.getColumnIndexOrThrow("dt")));
        ad.setNumber_of_seen(cursor.getInt(cursor.getColumnIndexOrThrow("ads")));
        ad.setLast_seen(cursor.getLong(cursor.getColumnIndexOrThrow("last_seen")));
        return ad;
    }
}
