/*
 * Wraps Genre rows as MediaEntity items and lists genres by joining them through a link table to
 * radios. The genre query is built on the first call and kept in a static field that every caller
 * shares. Each later call binds the country id to that query again. wrapGenres turns the rows into
 * items and drops null entries.
 */
package app.events;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;
import java.util.ArrayList;
import java.util.List;

import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Genre;
import app.dataprovider.entity.Radio;
import app.dataprovider.entity.RadioCityLink;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;

public class GenreItem implements MediaEntity {

    public final Genre genre;
    /**
     * Shared by all instances and threads, and filled lazily by getGenresForCountry; it holds the
     * built query, not its results.
     */
    public static Query cachedQuery;

    public GenreItem(Genre genre) {
        this.genre = genre;
    }

    /**
     * Returns null for a null list, so callers must handle both null and empty.
     */
    private static List<GenreItem> wrapGenres(List<Genre> genres) {
        if (genres == null) return null;
        List<GenreItem> items = new ArrayList<>();
        for (Genre g : genres) {
            if (g != null)
                items.add(new GenreItem(g));
        }
        return items;
    }

    /**
     * Lists genres that have non-hidden radios in countries other than the given one, sorted by name.
     */
    public static List<GenreItem> getGenresForCountry(DaoSession session, long countryId) {
        // The query is built once; its parameters are set per call
        if (cachedQuery == null) {
            QueryBuilder builder = session.getGenreDao().queryBuilder().distinct().orderAsc(GDAOGenreDao.Properties.Name);
            // The inner join goes from genre to link row, and the outer join goes from link row to
            // radio. The two radio conditions become query parameters 0 and 1 in the order they
            // are given.
            builder.join(builder.join(GDAOGenreDao.Properties.Id, RadioCityLink.class, GDAORadioGenreDao.Properties.Genre), GDAORadioGenreDao.Properties.Radio, Radio.class, GDAORadioDao.Properties.Id).where(GDAORadioDao.Properties.Country.notEq(countryId), GDAORadioDao.Properties.Hidden.eq(false));
            cachedQuery = builder.build();
        }
        // forCurrentThread gives a query instance for the calling thread. Parameter 0 is the
        // excluded country id and parameter 1 is the hidden flag, so a cached query built for one
        // country serves any other.
        return wrapGenres(cachedQuery.forCurrentThread().setParameter(0, countryId).setParameter(1, false).list());
    }

    public long getId() {
        return genre.getId();
    }

    public String getName() {
        return genre.getName();
    }

    @Override
    public long getObjectId() {
        return getId();
    }
}
