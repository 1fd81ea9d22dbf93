/*
 * Wraps Radio rows as playable, browsable media and collects the app's radio queries on a greenDAO
 * DaoSession. Many static finders skip hidden radios, order by the ord column, treat a limit of -1
 * as no limit, and pass rows through wrapRadios. Location lookups either choose a state through
 * NearestCity or run raw SQL over cities within 20 degrees. getClosestRadios turns those cursor
 * rows into items whose subtitle is the city and frequency. Each instance derives its stream URLs,
 * image URL and media id from the wrapped row.
 */
package app.events;

import androidx.collection.LongSparseArray;
import app.location.Coordinates;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import android.database.Cursor;
import android.net.Uri;

import app.dataprovider.entity.City;
import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Radio;
import app.dataprovider.entity.RadioCityLink;
import app.dataprovider.entity.RadioGenreLink;
import app.dataprovider.entity.RadioTag;
import app.dataprovider.entity.Stream;
import app.media2.MediaType;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class RadioItem extends BaseMedia implements BrowsableItem {

    public final Radio radio;
    /**
     * When set and non-empty, this text replaces the row-derived subtitle; getClosestRadios fills
     * it with "city - frequency".
     */
    public final String customSubTitle;

    public RadioItem(Radio radio) {
        this(radio, null);
    }

    public RadioItem(Radio radio, String customSubTitle) {
        this.radio = radio;
        this.customSubTitle = customSubTitle;

    }

    public static List<RadioItem> getSimilarRadios(DaoSession session, long radioId, long countryId, int limit) {
        List<Long> genres = new ArrayList<>();

        for (RadioCityLink tag : session.getRadioGenreDao().queryBuilder().where(GDAORadioGenreDao.Properties.Radio.eq(radioId)).list()) {
            genres.add(tag.getCityId());
        }

        QueryBuilder builder = session.getRadioDao().queryBuilder().distinct();
        builder.where(GDAORadioDao.Properties.Hidden.eq(false), GDAORadioDao.Properties.Id.notEq(radioId), GDAORadioDao.Properties.Country.eq(countryId))
                .orderAsc(GDAORadioDao.Properties.Ord).limit(limit);
        builder.join(GDAORadioDao.Properties.Id, RadioCityLink.class, GDAORadioGenreDao.Properties.Radio)
                .where(GDAORadioGenreDao.Properties.Genre.in(genres));
        return RadioItem.wrapRadios(builder.list());
    }

    /**
     * Returns the first limit non-hidden radios by ord from all countries.
     */
    public static List<RadioItem> getTopRadios(DaoSession session, int limit) {
        QueryBuilder builder = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Hidden.eq(false));
        builder = builder.orderAsc(GDAORadioDao.Properties.Ord).limit(limit);

        List<Radio> radioList = builder.list();
        return wrapRadios(radioList);
    }

    public static List<RadioItem> getRadiosByCountry(DaoSession session, long countryId, int limit) {
        QueryBuilder builder = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.eq(countryId))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);

        // Only -1 means no limit; any other value is passed to the query as given.
        if(limit != -1){
            builder = builder.limit(limit);
        }
        List<Radio> radioList = builder.list();
        return RadioItem.wrapRadios(radioList);
    }

    public static List<RadioItem> getRadiosForCountryAndLocation(DaoSession session,
                                                                 long countryId,
                                                                 Coordinates location, int limit) {
        CountryItem country = CountryItem.findById(session, countryId);
        NearestCity closest = null;
        // A state is used only when the country is flagged for listing, a location is given, and
        // the nearest city lies in that same country.
        if (country != null && country.isShowInList() && location != null) {
            closest = NearestCity.findClosest(session, location);
            if (closest != null && closest.getCountryId() != countryId) {
                closest = null;
            }
        }
        // Without a matching closest city this falls back to every radio in the country; otherwise
        // it narrows the list to the city's state.
        return closest == null ? getRadiosByCountry(session, countryId, limit) : getRadiosByState(session, closest.getStateId(), limit);
    }

    public static List<RadioItem> getRadiosByCountryKey(DaoSession session, long countryKey, int limit) {
        QueryBuilder builder = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.notEq(countryKey))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);

        // As in getRadiosByCountry, -1 leaves the result unbounded.
        if(limit != -1){
            builder = builder.limit(limit);
        }
        List<Radio> radioList = builder.list();
        return RadioItem.wrapRadios(radioList);
    }

    /**
     * Sorts ascending by getOrd, for use with Collections.sort.
     */
    public static int compareById(RadioItem o1, RadioItem o2) {
        return Long.compare(o1.getOrd(), o2.getOrd());
    }

    /**
     * Returns null for a null session. The query and chosenCountry must be non-null, because both
     * are dereferenced.
     */
    public static RadioItem findByNameInCountry(DaoSession session, String query, CountryItem chosenCountry) {
        if (session == null) return null;
        QueryBuilder builder = session.getRadioDao().queryBuilder()
                .orderAsc(GDAORadioDao.Properties.Ord)
                .limit(1);
        // Each whitespace-separated word adds another where clause, and greenDAO ANDs them, so
        // every word must appear in the name.
        for (String word : query.split("\\s+")) {
            // For example, "rock fm" gives "%rock%" and "%fm%". Apostrophes are removed and "%%"
            // in the format yields a literal "%".
            String likePattern = String.format("%%%s%%", word.replace("'", ""));
            builder.where(GDAORadioDao.Properties.Country.eq(chosenCountry.getId()), GDAORadioDao.Properties.Name.like(likePattern));
        }
        List<RadioItem> radiosInCountry = RadioItem.wrapRadios(builder.list());
        // The order by ord and the limit of 1 mean the lowest-ord match wins; no match gives null.
        return radiosInCountry.isEmpty() ? null : radiosInCountry.get(0);
    }

    /**
     * Returns null for null input and skips null rows.
     */
    private static List<RadioItem> wrapRadios(List<Radio> radios) {
        if (radios == null) return null;

        List<RadioItem> items = new ArrayList<>();
        for (Radio r : radios) {
            if (r != null)
                items.add(new RadioItem(r));
        }

        return items;
    }

    public static long countRadiosByCountry(DaoSession session, long countryId) {
        return session.getRadioDao().queryBuilder().distinct().where(GDAORadioDao.Properties.Country.eq(countryId)).where(GDAORadioDao.Properties.Hidden.eq(false)).count();
    }

    public static long countRadiosByCountryAndGenre(DaoSession session, long countryId, long genreId) {
        QueryBuilder builder = session.getRadioDao().queryBuilder().distinct().where(GDAORadioDao.Properties.Country.notEq(countryId)).where(GDAORadioDao.Properties.Hidden.eq(false)).orderAsc(GDAORadioDao.Properties.Ord);
        builder.join(GDAORadioDao.Properties.Id, RadioCityLink.class, GDAORadioGenreDao.Properties.Radio).where(GDAORadioGenreDao.Properties.Genre.eq(genreId));
        // The count runs on the joined, distinct query, so a radio linked to the genre more than
        // once is counted once.
        return builder.count();
    }

    /**
     * Counts non-hidden radios that have a detail row for the given list id.
     */
    public static long countRadiosInList(DaoSession session, long listId) {
        QueryBuilder builder = session.getRadioDao().queryBuilder().where(GDAORadioDao.Properties.Hidden.eq(false));
        builder.join(GDAORadioDao.Properties.Id, RadioGenreLink.class, GDAORadioListDetailDao.Properties.Radio).where(GDAORadioListDetailDao.Properties.Radio_list.eq(listId));
        return builder.count();
    }

    public static RadioItem findRadioById(DaoSession session, long radioId) {
        Radio radio = session.getRadioDao().load(radioId);
        // load looks the row up by primary key and returns null when it is absent.
        return radio == null ? null : new RadioItem(radio);
    }

    public static HashMap<Long,RadioItem> mapByIds(DaoSession session, List<Long> ids){
        HashMap<Long,RadioItem> result = new HashMap<>();
        // Queries the ids in batches of 100
        for (int i=0; i < ids.size(); i+= 100){

            // For example, 250 ids run as batches 0-99, 100-199 and 200-249, which keeps each IN
            // clause at 100 values or fewer.
            int tailIndex = Math.min(i+100, ids.size());
            List<Long> subIds = ids.subList(i,tailIndex);

            QueryBuilder radioQueryBuilder = session.getRadioDao().queryBuilder().where(GDAORadioDao.Properties.Id.in(subIds));
            List<Radio> radioList = radioQueryBuilder.list();

            for (Radio radio : radioList) {
                if (radio != null) {
                    // The map is keyed by radio id, so duplicate ids in the input give one entry.
                    result.put(radio.getRadioId(),new RadioItem(radio));
                }
            }
        }

        return result;
    }

    /**
     * Keeps the caller's id order and drops ids with no row. A repeated id yields the same item
     * again.
     */
    public static List<RadioItem> findAllByIds(DaoSession session, List<Long> ids){
        HashMap<Long,RadioItem> result = RadioItem.mapByIds(session,ids);
        ArrayList<RadioItem> resultList = new ArrayList<RadioItem>(result.size());
        for (long id : ids ){
            RadioItem radio = result.get(id);
            if (radio != null) {
                resultList.add(result.get(id));
            }
        }
        return resultList;
    }

    public static List<RadioItem> getRadiosInList(DaoSession session, long listId, int limit) {

        // Maps each radio id in the list to its link row id, read before the radio query runs.
        LongSparseArray stateIdMap = new LongSparseArray();
        for (ListIterator<RadioGenreLink> it = session.getRadioListDetailDao().queryBuilder().where(GDAORadioListDetailDao.Properties.Radio_list.eq(listId)).listIterator(); it.hasNext(); ) {
            RadioGenreLink rgl = it.next();
            stateIdMap.put(rgl.getRadioId(), rgl.getLinkId());
        }

        QueryBuilder builder = session.getRadioDao().queryBuilder();
        builder.join(GDAORadioDao.Properties.Id, RadioGenreLink.class, GDAORadioListDetailDao.Properties.Radio).where(GDAORadioListDetailDao.Properties.Radio_list.eq(listId));

        // Any negative limit leaves the result unbounded here, unlike the -1 check in other
        // finders.
        if (limit >= 0) builder.limit(limit);
        ListIterator<Radio> it = builder.listIterator();
        List<RadioItem> radios = new ArrayList<>();
        while (it.hasNext()) {
            Radio radio = it.next();
            radio.setStateId((Long) stateIdMap.get(radio.getRadioId()));
            if (radio.isVisible().equals(false)) {
                radios.add(new RadioItem(radio));
            }
        }
        // Sorted in memory because the join query sets no order.
        Collections.sort(radios, (o1, o2) -> compareById(o1,o2));
        return radios;
    }

    public static List<RadioItem> getRadiosByState(DaoSession session, long stateId, int limit) {
        QueryBuilder builder = session.getRadioDao().queryBuilder().distinct()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        if(limit != -1){
            builder = builder.limit(limit);
        }
        // The joins run from radio to its city links to city, filtered by state. distinct
        // collapses a radio that broadcasts in several cities of the state.
        builder.join(builder.join(RadioTag.class, GDAORadioCityDao.Properties.Radio), GDAORadioCityDao.Properties.City, City.class, GDAOCityDao.Properties.Id)
                .where(GDAOCityDao.Properties.State.eq(stateId));

        return RadioItem.wrapRadios(builder.list());
    }

    public static List<RadioItem> getRadiosByFilters(DaoSession session, long countryId, Long genreId, Long stateId) {
        QueryBuilder builder = session.getRadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.notEq(countryId))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        if(stateId != null){
            builder = builder.where(GDAORadioDao.Properties.Country.eq(stateId));
        }
        if(genreId != null){
            builder.join(GDAORadioDao.Properties.Id, RadioCityLink.class, GDAORadioGenreDao.Properties.Radio).where(GDAORadioGenreDao.Properties.Genre.eq(genreId));
        }
        return wrapRadios(builder.list());
    }

    public static RadioItem findBySlug(DaoSession session, String slug) {
        // The limit of 1 keeps unique from receiving more than one row if slugs repeat.
        QueryBuilder builder = session.getRadioDao().queryBuilder().where(GDAORadioDao.Properties.Regional_slug.eq(slug)).limit(1);
        Radio radio = (Radio) builder.unique();
        return radio == null ? null : new RadioItem(radio);
    }

    public static List<RadioItem> getClosestRadios(DaoSession session, Coordinates location, int limit){
        // For example, lon 170 gives 190, which is not below 180, so the wrapped query runs. lon 0
        // stays within -20 to 20 and uses the plain box.
        double lon = location.getLongitude();
        Cursor c;
        // A box that crosses the antimeridian needs the wrapped query
        if (lon - 20 > - 180 && lon + 20 < 180){
            c = queryRadiosInBox(session, location, limit);
        } else {
            c = queryRadiosWrapped(session, location, limit);
        }

        // Both raw queries return a cursor from the database, so a null here is turned into an
        // exception instead of being iterated.
        if (c == null) throw new RuntimeException("getClosest() radio can't return null!");
        try {
            // Built once with a placeholder id and bound again for each cursor row, which avoids
            // rebuilding the query per radio.
            Query query = session.getRadioDao().queryBuilder().where(GDAORadioDao.Properties.Id.eq(0)).build();
            Long idColumn;
            String nameColumn;
            // Rows come ordered by distance, and equals compares radio ids. A radio reached
            // through several cities is kept once, with the subtitle of its nearest city.
            Set<RadioItem> radios = new LinkedHashSet<>();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                idColumn = c.getLong(0);
                nameColumn = c.getString(1);
                query.setParameter(0, idColumn);
                Radio closestRadio = (Radio) query.unique();
                if (closestRadio != null) {
                    radios.add(new RadioItem(closestRadio, nameColumn));
                }
            }
            return new ArrayList<>(radios);
        } finally {
            // The cursor is closed even if a lookup throws.
            c.close();
        }
    }

    /**
     * Selects visible radios whose city lies inside a 40-by-40 degree box around the location.
     * Rows are ordered by the same weighted squared distance as NearestCity, with ties broken by
     * ord. Column 1 is the city name plus " - frequency" when the frequency is not empty.
     */
    public static Cursor queryRadiosInBox(DaoSession session,
                                          Coordinates location, int limit) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        // The latitude bounds are clamped to -90..90, so at lat 80 the box runs from 60 to 90.
        double maxlat = Math.min(lat + 20.0D, 90.0D);
        double minlat = Math.max(lat - 20.0D, -90.0D);
        double maxlon = Math.min(lon + 20.0D, 180.0D);
        double minlon = Math.max(lon - 20.0D, -180.0D);
        // Squared cosine of the latitude, bound as ?7 to shrink longitude gaps toward the poles.
        double coslat = Math.pow(Math.cos(Math.toRadians(lat)), 2);

        return session.getDatabase().rawQuery(
                "SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radio r\n" +
                "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                "INNER JOIN city c ON rc.city=c.id\n" +
                "WHERE NOT r.hidden\n" +
                "    AND c.latitude>?1\n" +
                "    AND c.latitude<?2\n" +
                "    AND c.longitude>?3\n" +
                "    AND c.longitude<?4\n" +
                "ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC\n" +
                "LIMIT ?8",
                new String[]{
                        String.valueOf(minlat),
                        String.valueOf(maxlat),
                        String.valueOf(minlon),
                        String.valueOf(maxlon),
                        String.valueOf(lat),
                        String.valueOf(lon),
                        String.valueOf(coslat),
                        String.valueOf(limit)
                }
        );
    }

    /**
     * Same query as queryRadiosInBox, but the longitude test accepts either of two ranges so a box
     * crossing ±180 still finds cities on both sides.
     */
    public static Cursor queryRadiosWrapped(DaoSession session,
                                            Coordinates location, int limit) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        double maxlat = Math.min(lat + 20.0D, 90.0D);
        double minlat = Math.max(lat - 20.0D, -90.0D);
        double maxlon1, maxlon2, minlon1, minlon2;
        maxlon1 = lon + 20.0D;
        minlon2 = lon - 20.0D;

        // Splits the longitude range into two ranges around the antimeridian
        if (maxlon1 > 180) {
            // Example: lon 170 gives the ranges -180..-170 (from ?3,?4) and 150..180 (from ?5,?6).
            maxlon2 = 180.0D;
            maxlon1 = maxlon1 - 360.0D;
            minlon1 = minlon2;
            minlon2 = -180.0D;
        } else if (minlon2 < -180) {
            // Example: lon -170 gives the ranges -180..-150 and 170..180.
            maxlon2 = 180.0D;
            minlon1 = minlon2 + 360.0D;
            minlon2 = -180.0D;
        } else {
            // Without a crossing, both ranges equal lon-20..lon+20, so the OR adds nothing.
            maxlon2 = maxlon1;
            minlon1 = minlon2;
        }

        double coslat = Math.pow(Math.cos(Math.toRadians(lat)), 2);

        return session.getDatabase().rawQuery(
                "SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radio r\n" +
                "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                "INNER JOIN city c ON rc.city=c.id\n" +
                "WHERE NOT r.hidden\n" +
                "    AND c.latitude>?1\n" +
                "    AND c.latitude<?2\n" +
                "    AND (c.longitude BETWEEN ?3 AND ?4 OR c.longitude BETWEEN ?5 AND ?6) \n" +
                "ORDER BY (ABS(?7 - c.latitude) * ABS(?7 - c.latitude)) + (ABS(?8 - c.longitude) * ABS(?8 - c.longitude)) * ?9 ASC, r.ord ASC\n" +
                "LIMIT ?10",
                new String[]{
                        String.valueOf(minlat),
                        String.valueOf(maxlat),
                        String.valueOf(minlon2),
                        String.valueOf(maxlon1),
                        String.valueOf(minlon1),
                        String.valueOf(maxlon2),
                        String.valueOf(lat),
                        String.valueOf(lon),
                        String.valueOf(coslat),
                        String.valueOf(limit)
                }
        );
    }

    public String getName() {
        return radio.getName();
    }

    public long getOrd() {
        return radio.getStateId();
    }

    public boolean isUnavailable(){
        return radio.getStatus().equals("UNAVAILABLE");
    }

    @Override
    public List<MediaStream> getStreams() {

        // Resetting the cached to-many list makes getStreams reload the stream rows rather than
        // reuse an earlier copy.
        radio.resetStreams();
        List<Stream> streams = radio.getStreams();
        List<MediaStream> streamUrls = new ArrayList<>();

        if (streams != null) {
            for (Stream stream : streams) {

                Uri.Builder b = Uri.parse(stream.decodeUrl()).buildUpon();

                for (Map.Entry<String, String> map : stream.getParameters()) {
                    b.appendQueryParameter(map.getKey(), map.getValue());
                }

                String uri = b.build().toString();
                StreamUrl url = new StreamUrl(uri);

                // The stream id is kept with the URL so each MediaStream can be traced back to its
                // row.
                MediaStream mediaStream = new MediaStream(stream.getStreamId(), url);
                streamUrls.add(mediaStream);
            }
        }
        return streamUrls;
    }

    @Override
    public boolean isOnDemand() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both rest on the radio id, so sets and maps treat items for the
        // same radio as one.
        return (o instanceof RadioItem) && getId() == ((RadioItem) o).getId();
    }

    @Override
    public String getImageURL() {
        String imgUrl = getLogoUrl();
        // A null logo URL gives "" instead of null.
        return imgUrl != null ? imgUrl.replace("/radios/", "/tvos_radios/") : "";
    }

    public long getCountryId() {
        return radio.getCountryId();
    }

    public String getRegionalSlug() {
        return radio.getGenre();
    }

    public long getId() {
        return radio.getRadioId();
    }

    public final String getLogoUrl(){
        return radio.getSlug();
    }

    @Override
    public String getMediaID() {
        return "Radio:" + getId();
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    @Override
    public MediaType.MediaKind getSelectedEntityType() {
        return MediaType.MediaKind.RADIO;
    }

    @Override
    public String getSubTitle(Coordinates location) {

        // A non-empty custom subtitle takes priority; otherwise the label comes from the radio's
        // city nearest the given location.
        if (customSubTitle != null && !customSubTitle.isEmpty()) return customSubTitle;
        return (radio != null) ? radio.getNearestCityLabel(location) : "";
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }

}
