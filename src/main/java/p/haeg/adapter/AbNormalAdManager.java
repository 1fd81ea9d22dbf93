/*
 * Keeps a local record of abnormal ad displays and a capped count of how often each ad group was
 * seen. An ad group is one combination of creative id, unit id, ad type, ad format and format
 * class. recordAd calls loadAggregate, which reads or creates the group's row, caches it under a
 * random guuid and maps the impression id to that guuid. canShowAd then gates the insert of the ad
 * row, and updateAggregate bumps the group's count only after that insert succeeds. getAdsForSync,
 * deleteAds and clearExpiredAds work on rows left by sessions other than the current one.
 */
package p.haeg.adapter;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.engine.features.abnormalads.AggAbNormalAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbNormalAdManager {
    public static volatile AbNormalAdManager instance;

    /**
     * Double-checked locking: the volatile field is copied into a local so the common path reads
     * it once, and the second check inside the lock keeps two racing threads from each building an
     * instance.
     */
    public static AbNormalAdManager getInstance() {
        AbNormalAdManager localRef = instance;

        if (localRef == null) {
            synchronized (AbNormalAdManager.class) {
                localRef = instance;

                if (localRef == null) {
                    instance = localRef = new AbNormalAdManager();
                }
            }
        }

        return localRef;
    }

    /**
     * Used as the LIMIT of the sync query and as the marker for a full batch: when exactly this
     * many rows come back, more may remain.
     */
    public final int maxCacheSize = 1000;
    public final Map<String, AggAbNormalAd> aggAds = new HashMap<>();
    /**
     * Lets the later steps of recordAd and updateAggregate find the group of an impression without
     * querying storage again.
     */
    public final Map<String, String> impressionToGuuid = new HashMap<>();

    public final AbNormalDao abnormalDao = new AbNormalDao();
    public final AggConverter aggConverter = new AggConverter();

    public void recordAd(@NonNull final AbNormalAd ad) {
        // Ads with a display time of -1, or without a creative id or impression id, are dropped
        // without touching storage.
        if (ad.getDisplay_time() != -1
                && !TextUtils.isEmpty(ad.getCreative_id())
                && !TextUtils.isEmpty(ad.getImp_id())) {

            // A false result means the group has hit its cap and the cap has not yet expired, so
            // neither the ad row nor the group count changes.
            if (!loadAggregate(ad)) { return; }
            String guuid = impressionToGuuid.get(ad.getImp_id());
            // Stamps the ad with the group's state as it was before this display, so the stored
            // row carries the count and last-seen values of that moment.
            ad.setLast_seen(aggAds.get(guuid).getLastSeen());
            ad.setNumber_of_seen(aggAds.get(guuid).getNumberOfAds());

            DbRequest request = new DbRequest("abnormal_table",
                    new String[] { "dt" },
                    new String[] { String.valueOf(ad.getDisplay_time()) },
                    abnormalDao.toContentValues(ad));
            DbResult result = LocalStorage.getInstance().insert(request);
            // Only acts when the insert reports INSERTED, so the count cannot grow for a row that
            // was not written.
            updateAggregate(ad, result);
        }
    }

    public final boolean loadAggregate(@NonNull final AbNormalAd ad) {
        String impId = ad.getImp_id();

        // Storage is read only the first time an impression id is met; later calls for the same
        // impression reuse the cached group and go straight to the cap check.
        if (!impressionToGuuid.containsKey(impId)) {
            // Matches all five group columns exactly, orders by _id ascending and limits to 1, so
            // the oldest matching group row wins if duplicates exist.
            final DbRequest request = new DbRequest("abnormal_agg_table",
                    new String[] { "cid",
                                   "uid",
                                   "adt",
                                   "adf",
                                   "adfc"
                    },
                    new String[] { ad.getCreative_id(),
                                  ad.getUnit_id(),
                                  String.valueOf(ad.getAd_type()),
                                  String.valueOf(ad.getAd_format()),
                                  String.valueOf(ad.getAd_format_class())
                    },
                    DbRequest.Operator.EQUAL,
                    DbRequest.Order.ASCENDING,
                    "_id",
                    1);
            AggAbNormalAd aggAd = (AggAbNormalAd) LocalStorage.getInstance().query(request, aggConverter);

            if (aggAd == null) {
                aggAd = new AggAbNormalAd();
                aggAd.setGUuid(UUID.randomUUID().toString());
                aggAd.setCid(ad.getCreative_id());
                aggAd.setUid(ad.getUnit_id());
                aggAd.setAdt(ad.getAd_type());
                aggAd.setAdf(ad.getAd_format());
                aggAd.setAdfc(ad.getAd_format_class());
                // Starting at -1 makes the first successful updateAggregate store 0. For example,
                // the first display gives -1+1 = 0 and leaves last seen unset. The second display
                // gives 1 and copies the first display time into last seen.
                aggAd.setNumberOfAds(-1);

                aggAd.setPreviousSeen(ad.getDisplay_time());

                // The same request, still selecting on the five group columns, is reused to insert
                // the new row.
                request.setValues(aggConverter.toContentValues(aggAd));
                LocalStorage.getInstance().insert(request);
            }

            aggAds.put(aggAd.getGUuid(), aggAd);
            impressionToGuuid.put(impId, aggAd.getGUuid());
        }
        return canShowAd(impressionToGuuid.get(impId));
    }

    /**
     * Joins each ad row with its group on all five group columns. It skips rows whose puuid is the
     * current session uuid and returns the oldest display times first, up to maxCacheSize rows.
     * The Boolean is true when the batch is full.
     */
    @NonNull
    public Pair<Boolean, List<AbNormalAd>> getAdsForSync() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT")
                .append(" ")
                .append("ad._id,")
                .append(" ad.puuid,")
                .append(" ad.iuuid,")
                .append(" ad.cid,")
                .append(" ad.uid,")
                .append(" ")
                .append(" ad.adt,")
                .append(" ad.adf,")
                .append(" ad.adfc,")
                .append(" ad.ab,")
                .append(" ad.anv,")
                .append(" ")
                .append(" ad.clicked,")
                .append(" ad.closed,")
                .append(" ad.killed,")
                .append(" ad.blocked,")
                .append(" ad.blocked_triggers,")
                .append(" ")
                .append(" ad.clicks,")
                .append(" ad.duration,")
                .append(" ad.dt,")
                .append(" ad.et,")
                .append(" ad.rt,")
                .append(" ")
                .append(" ad.bt,")
                .append("agg.ads,")
                .append(" agg.last_seen")
                .append(" ")
                .append("FROM")
                .append(" ")
                .append("abnormal_table")
                .append(" ad")
                .append(" ")
                .append("INNER JOIN")
                .append(" ")
                .append("abnormal_agg_table")
                .append(" agg ON")
                .append(" ")
                .append("ad.cid = agg.cid")
                .append(" ")
                .append("AND ad.adf = agg.adf")
                .append(" ")
                .append("AND ad.adfc = agg.adfc")
                .append(" ")
                .append("AND ad.uid = agg.uid AND ad.adt = agg.adt")
                .append(" ")
                .append("WHERE ad.puuid !=?")
                .append(" ")
                .append("ORDER BY ad.dt ASC")
                .append(" ")
                .append("LIMIT ")
                .append(maxCacheSize);

        DbRequest request = new DbRequest(query,
                new String[] { SessionInfo.INSTANCE.getSessionUuid().toString() });
        List<AbNormalAd> ads = LocalStorage.getInstance().queryList(request, abnormalDao);
        return new Pair<>(ads.size() == maxCacheSize, ads);
    }

    /**
     * Zeroes the count in storage and in the cache. The guuid must already be in aggAds, which
     * holds when canShowAd calls it after its own null check.
     */
    public final void resetAggCount(String guuid) {
        ContentValues values = new ContentValues();
        values.put("ads", 0);

        DbRequest request = new DbRequest("abnormal_agg_table",
                new String[] { "guuid" },
                new String[] { guuid },
                values);
        LocalStorage.getInstance().update(request);
        aggAds.get(guuid).setNumberOfAds(0);
    }

    /**
     * Passes the first and last display times of the list as the two dt arguments. For a list from
     * getAdsForSync, which is sorted by dt ascending, these are its lowest and highest values.
     */
    public void deleteAds(@Nullable final List<AbNormalAd> ads) {
        if (ads != null && !ads.isEmpty()) {
            long lowerBoundTime = ads.get(0).getDisplay_time();
            long upperBoundTime = ads.get(ads.size() - 1).getDisplay_time();
            DbRequest request = new DbRequest("abnormal_table",
                    new String[] { "dt",
                            "dt" },
                    new String[] { Long.toString(lowerBoundTime),
                            Long.toString(upperBoundTime) });
            LocalStorage.getInstance().delete(request);
        }

    }

    public void clearExpiredAds(long timeNow) {
        StringBuilder selection = new StringBuilder();
        // The array first holds the column names used to build the selection "et =? AND blocked =?
        // AND rt =? AND puuid !=?", and is then reused for the matching arguments.
        String[] values = new String[] {
                "et",
                "blocked",
                "rt",
                "puuid"
        };

        selection.append(values[0]).append(" =? AND ")
                .append(values[1]).append(" =? AND ")
                .append(values[2]).append(" =? AND ")
                .append(values[3]).append(" !=?");

        values = new String[] {
                "-1",
                "0",
                "-1",
                SessionInfo.INSTANCE.getSessionUuid().toString()
        };

        // Rows from other sessions that still have et and rt at -1 and blocked at 0 are marked
        // killed, with rt set to timeNow.
        ContentValues contentValues = new ContentValues();
        contentValues.put("rt", timeNow);
        contentValues.put("killed", true);

        DbRequest request = new DbRequest("abnormal_table",
                selection,
                values,
                contentValues,
                DbRequest.Order.DESCENDING,
                "dt",
                1);

        LocalStorage.getInstance().update(request);
    }

    /**
     * Returns false for a guuid that is not cached, and true while the count is below the
     * configured maximum. At or above the maximum, it resets the count and returns true once the
     * time since last seen exceeds the cache duration in milliseconds. For example, with a maximum
     * of 3, a count of 3 and a last seen older than the duration, the count drops to 0 and the ad
     * is allowed.
     */
    public final boolean canShowAd(final String guuid) {
        AggAbNormalAd ad = aggAds.get(guuid);
        if (ad == null) { return false; }
        if (ad.getNumberOfAds() < AHConfig.INSTANCE.getConfig().getMaxAdsPerAggregate()) {
            return true;
        }
        long month = AdapterManager.getInstance().getCacheDuration();
        if ((System.currentTimeMillis() - ad.getLastSeen()) > month) {
            resetAggCount(guuid);
            return true;
        }
        return false;
    }

    public final void updateAggregate(@NonNull final AbNormalAd ad, DbResult result) {
        if (result != DbResult.INSERTED) { return; }
        String guuid = impressionToGuuid.get(ad.getImp_id());
        int currentAds = aggAds.get(guuid).getNumberOfAds();

        // A fresh group object replaces the cached one. Its last seen is set only when the new
        // count is above 0, so on a first display it keeps the object's default.
        AggAbNormalAd aggAd = new AggAbNormalAd();
        aggAd.setGUuid(guuid);

        aggAd.setCid(ad.getCreative_id());
        aggAd.setUid(ad.getUnit_id());
        aggAd.setAdt(ad.getAd_type());
        aggAd.setAdf(ad.getAd_format());
        aggAd.setAdfc(ad.getAd_format_class());

        aggAd.setNumberOfAds(currentAds + 1);
        if (aggAd.getNumberOfAds() > 0) {
            aggAd.setLastSeen(aggAds.get(guuid).getPreviousSeen());
        }
        aggAd.setPreviousSeen(ad.getDisplay_time());

        // Updates the stored group row matched by the five group columns rather than by guuid.
        DbRequest request = new DbRequest("abnormal_agg_table",
                new String[] { "cid",
                               "uid",
                               "adt",
                               "adf",
                               "adfc" },
                new String[] { ad.getCreative_id(),
                               ad.getUnit_id(),
                               String.valueOf(ad.getAd_type()),
                               String.valueOf(ad.getAd_format()),
                               String.valueOf(ad.getAd_format_class()) },
                aggConverter.toContentValues(aggAd));
        LocalStorage.getInstance().update(request);
        aggAds.put(guuid, aggAd);
    }
}
