/*
 * Lists the regions that have radios by joining the region table to the radio list detail table.
 * Each row is wrapped so it can be handled as a media entity whose object id is the region id.
 */
package app.events;

import java.util.ArrayList;
import java.util.List;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.RadioGenreLink;
import app.dataprovider.entity.Region2;

import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Wraps a region (state) row; a region's radios are the radio list of the same id.
 */
public class RegionItem implements MediaEntity {

    public final Region2 region;

    public RegionItem(Region2 region) {
        this.region = region;
    }

    /** Regions whose radio list holds at least one radio, sorted by name. */
    public static List<RegionItem> getAllWithRadios(DaoSession session) {
        // distinct() keeps each region once even when many detail rows match the join. Without it,
        // a region with three radios would appear three times.
        QueryBuilder<Region2> builder = session.getStateDao().queryBuilder().distinct().orderAsc(GDAOStateDao.Properties.Name);
        // An inner join on region id equal to radio_list, so a region with no detail row drops
        // out.
        builder.join(GDAOStateDao.Properties.Id, RadioGenreLink.class, GDAORadioListDetailDao.Properties.Radio_list);
        List<RegionItem> items = new ArrayList<>();
        for (Region2 region : builder.list()) {
            items.add(new RegionItem(region));
        }
        return items;
    }

    /**
     * Runs the full query and builds every item only to test whether any exists.
     */
    public static boolean hasRadios(DaoSession session) {
        return !getAllWithRadios(session).isEmpty();
    }

    public long getId() {
        return region.getRegionId();
    }

    public String getName() {
        return region.getName();
    }

    @Override
    public long getObjectId() {
        return getId();
    }
}
