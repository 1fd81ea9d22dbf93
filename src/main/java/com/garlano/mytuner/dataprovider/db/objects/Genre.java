/*
 * Wraps greenDAO genre rows as navigation items and supplies the queries that list genres, either
 * all of them or through their links to radios. The radio queries join genres to the radio-genre
 * link table and on to radios, keep distinct genres ordered by name, and are built once into
 * static fields. Later calls reuse them with new parameter values. Results pass through
 * convertList, which wraps each row. A genre has no image, no subtitle and a rank of 0.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class Genre implements NavigationEntityItem {
    /**
     * Backing row; every getter and setter reads or writes it directly.
     */
    private final GDAOGenre mDbGenre;

    private Genre(GDAOGenre dbGenre) {
        mDbGenre = dbGenre;
    }

    /**
     * A null list gives null; null rows are skipped, so the result can be shorter than the input.
     */
    private static List<Genre> convertList(List<GDAOGenre> list) {
        if (list == null)
            return null;
        List<Genre> res = new ArrayList<>();
        for (GDAOGenre item : list) {
            if (item != null)
                res.add(new Genre(item));
        }
        return res;
    }

    /**
     * Built on first use from the session passed then, and kept for later calls.
     */
    private static CountQuery<GDAORadioGenre> sCountGenresWithRadiosForCountryQuery;
    /**
     * Counts distinct genres linked to at least one non-hidden radio of the country, taken as the
     * size of getAllWithRadiosForCountry's list.
     */
    public static long countAllWithRadiosForCountry(DaoSession session, long countryid) {
        if (Genre.sCountGenresWithRadiosForCountryQuery == null) {
            QueryBuilder<GDAORadioGenre> qb = session.getGDAORadioGenreDao().queryBuilder();
            qb.join(GDAORadioGenreDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                    .where(
                            GDAORadioDao.Properties.Country.eq(countryid),
                            GDAORadioDao.Properties.Hidden.eq(false)
                    );
            Genre.sCountGenresWithRadiosForCountryQuery = qb.buildCount();
        }
        // Parameter indexes follow the order of the where conditions: 0 is the country, 1 the
        // hidden flag.
        Genre.sCountGenresWithRadiosForCountryQuery.forCurrentThread().setParameter(0, countryid);
        Genre.sCountGenresWithRadiosForCountryQuery.forCurrentThread().setParameter(1, false);
        return Genre.getAllWithRadiosForCountry(session, countryid).size();
    }

    /**
     * Filters on the primary key, so unique yields one row or null; an unknown ID gives null.
     */
    public static Genre get(DaoSession session, long id) {
        QueryBuilder qb = session.getGDAOGenreDao().queryBuilder();
        qb.where(GDAOGenreDao.Properties.Id.eq(id));
        GDAOGenre res = (GDAOGenre)qb.unique();
        return res != null ? new Genre(res) : null;
    }
    
    /**
     * Every genre ordered by name, whether or not any radio uses it.
     */
    public static List<Genre> getAll(DaoSession session) {
        QueryBuilder<GDAOGenre> qb = session.getGDAOGenreDao().queryBuilder();
        qb.orderAsc(GDAOGenreDao.Properties.Name);
        return convertList(qb.list());
    }

    private static Query<GDAOGenre> sGetAllForRadioQuery;
    public static List<Genre> getAllForRadio(DaoSession session, long radioid) {
        if (Genre.sGetAllForRadioQuery == null) {
            QueryBuilder qb = session.getGDAOGenreDao().queryBuilder();
            // The inner join links genres to link rows by genre ID, and the outer join goes from
            // each link's radio column to the radio's ID, so one radio's genres can be selected;
            // distinct drops repeated links.
            qb.distinct().orderAsc(GDAOGenreDao.Properties.Name)
                    .join(
                            qb.join(GDAOGenreDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Genre),
                            GDAORadioGenreDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id
                    )
                    .where(GDAORadioDao.Properties.Id.eq(radioid));
            Genre.sGetAllForRadioQuery = qb.build();
        }
        // Index 0 is the only parameter, the radio ID in the where clause.
        Genre.sGetAllForRadioQuery.forCurrentThread().setParameter(0, radioid);
        return Genre.convertList(Genre.sGetAllForRadioQuery.forCurrentThread().list());
    }

    private static Query<GDAOGenre> sGetAllWithRadiosForCountryQuery;
    public static List<Genre> getAllWithRadiosForCountry(DaoSession session, long countryid) {
        if (Genre.sGetAllWithRadiosForCountryQuery == null) {
            QueryBuilder qb = session.getGDAOGenreDao().queryBuilder();
            // Same join chain as getAllForRadio, filtered to non-hidden radios of one country;
            // distinct keeps each genre once however many radios share it.
            qb.distinct().orderAsc(GDAOGenreDao.Properties.Name)
                    .join(
                            qb.join(GDAOGenreDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Genre),
                            GDAORadioGenreDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id
                    )
                    .where(
                            GDAORadioDao.Properties.Country.eq(countryid),
                            GDAORadioDao.Properties.Hidden.eq(false)
                    );
            Genre.sGetAllWithRadiosForCountryQuery = qb.build();
        }
        Genre.sGetAllWithRadiosForCountryQuery.forCurrentThread().setParameter(0, countryid);
        Genre.sGetAllWithRadiosForCountryQuery.forCurrentThread().setParameter(1, false);
        return Genre.convertList(Genre.sGetAllWithRadiosForCountryQuery.forCurrentThread().list());
    }

    public long getId() {
        return mDbGenre.getId();
    }

    /**
     * Height is ignored; the result is that of getImageURL(tv), which is null.
     */
    @Override
    public String getImageURL(boolean tv, int height) {
        return getImageURL(tv);
    }

    public String getName() {
        return mDbGenre.getName();
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    @Override
    public long getRank() {
        return 0;
    }

    @Override
    public String getSearchString() {
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return null;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getName();
    }

    public void setId(long id) {
        mDbGenre.setId(id);
    }

    public void setName(String name) {
        mDbGenre.setName(name);
    }

    @Override
    public String getImageURL(boolean tv) {
        return null;
    }
}
