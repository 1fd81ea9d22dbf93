/*
 * Converts AggAbNormalAd objects to ContentValues for writing and builds them back from a Cursor
 * row. Both directions use the same nine column names, so a column that is renamed or added must
 * change in both methods, or rows written by one cannot be read by the other.
 */
package p.haeg.adapter;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

/**
 * Maps ad aggregates to and from rows of abnormal_agg_table.
 */
public class AggConverter implements CursorConverter<AggAbNormalAd> {

    /**
     * Some columns are named differently from their getters: the number of ads goes under "ads",
     * and the previous and last seen times go under "prev_seen" and "last_seen".
     */
    @NonNull
    public ContentValues toContentValues(@NonNull AggAbNormalAd aggAd) {
        ContentValues values = new ContentValues();
        values.put("guuid", aggAd.getGUuid());
        values.put("cid", aggAd.getCid());
        values.put("uid", aggAd.getUid());
        values.put("adt", aggAd.getAdt());
        values.put("adf", aggAd.getAdf());
        values.put("adfc", aggAd.getAdfc());
        values.put("ads", aggAd.getNumberOfAds());
        values.put("prev_seen", aggAd.getPreviousSeen());
        values.put("last_seen", aggAd.getLastSeen());
        return values;
    }

    @NonNull
    @Override
    public AggAbNormalAd fromCursor(@NonNull Cursor cursor) {
        AggAbNormalAd aggAd = new AggAbNormalAd();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
        // cursor, so the query must select all nine columns.
        aggAd.setGUuid(cursor.getString(cursor.getColumnIndexOrThrow("guuid")));
        aggAd.setCid(cursor.getString(cursor.getColumnIndexOrThrow("cid")));
        aggAd.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
        aggAd.setAdt(cursor.getInt(cursor.getColumnIndexOrThrow("adt")));
        aggAd.setAdf(cursor.getInt(cursor.getColumnIndexOrThrow("adf")));
        aggAd.setAdfc(cursor.getInt(cursor.getColumnIndexOrThrow("adfc")));
        aggAd.setNumberOfAds(cursor.getInt(cursor.getColumnIndexOrThrow("ads")));
        aggAd.setPreviousSeen(cursor.getLong(cursor.getColumnIndexOrThrow("prev_seen")));
        aggAd.setLastSeen(cursor.getLong(cursor.getColumnIndexOrThrow("last_seen")));
        return aggAd;
    }
}
