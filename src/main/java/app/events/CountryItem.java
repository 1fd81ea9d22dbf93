/*
 * Wraps a database Country row as a MediaEntity and offers static lookups through a greenDAO
 * DaoSession. These list visible countries, list countries that have radios, and find a country by
 * code, id or location. Each lookup queries the country DAO and wraps the rows through
 * wrapCountries or a null check, so callers get null when nothing matches. The nearest-country
 * case goes through NearestCity and uses the country of the closest city. The object id is the
 * country row id.
 */
package app.events;

import app.location.Coordinates;
import org.greenrobot.greendao.query.QueryBuilder;
import java.util.ArrayList;
import java.util.List;

import app.dataprovider.entity.Country;
import app.dataprovider.entity.DaoSession;
import app.dataprovider.entity.Radio;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;

public class CountryItem implements MediaEntity {

    public final Country country;

    public CountryItem(Country country){
        this.country = country;
    }

    /**
     * A null list gives null rather than an empty list, and null entries are dropped, so the
     * result can be shorter than the input.
     */
    public static List<CountryItem> wrapCountries(List<Country> countries) {
        if (countries == null) {
            return null;
        }

        ArrayList<CountryItem> objects = new ArrayList<>();
        for (Country country : countries) {
            if (country != null) {
                objects.add(new CountryItem(country));
            }
        }

        return objects;
    }

    public static List<CountryItem> getVisibleCountries(DaoSession session) {
        return wrapCountries(
                session.getCountryDao().queryBuilder().where(
                        GDAOCountryDao.Properties.Show_in_list.eq(true)
                ).orderAsc(
                        GDAOCountryDao.Properties.Name
                ).list());
    }

    /**
     * Keeps only countries flagged for the list, other than todayId, that have at least one
     * non-hidden radio, sorted by name.
     */
    public static List<CountryItem> getCountriesWithRadios(DaoSession session, long todayId) {
        QueryBuilder builder = session.getCountryDao().queryBuilder();
        builder.where(GDAOCountryDao.Properties.Show_in_list.eq(true)
                , GDAOCountryDao.Properties.Id.notEq(todayId)).orderAsc(GDAOCountryDao.Properties.Name);
        // The inner join on the radio country column drops countries with no matching radio, and
        // the radio conditions also exclude todayId.
        builder.join(GDAOCountryDao.Properties.Id, Radio.class, GDAORadioDao.Properties.Country).where(GDAORadioDao.Properties.Country.notEq(todayId), GDAORadioDao.Properties.Hidden.eq(false));
        // The join gives one row per matching radio, so a country with three radios would appear
        // three times without distinct.
        builder.distinct();
        return wrapCountries(builder.list());
    }

    public static CountryItem findByCode(DaoSession session, String countryCode) {
        // With like and no wildcards, SQLite compares ASCII letters without regard to case, so
        // "us" and "US" find the same row; unique returns null when none matches.
        Country country = session.getCountryDao().queryBuilder().where(GDAOCountryDao.Properties.Code.like(countryCode)).unique();
        return country == null ? null : new CountryItem(country);
    }

    public static CountryItem findById(DaoSession session, long countryId) {
        Country country = session.getCountryDao().load(countryId);
        return country == null ? null : new CountryItem(country);
    }

    /**
     * Returns null when the location is null, when no city is found, or when the closest city has
     * no country.
     */
    public static CountryItem findNearest(DaoSession session, Coordinates location) {
        if (location == null) return null;
        NearestCity closest = NearestCity.findClosest(session, location);
        return closest != null ? closest.getCountry() : null;
    }

    public String getCode() {
        return country.getCode();
    }

    public long getId() {
        return country.getId();
    }

    /**
     * Builds a resource path from the code. For example, code "fr" gives "drawable/country_fr".
     */
    public String getFlagResource() {
        return String.format("drawable/country_%s", getCode());
    }

    public String getName() {
        return country.getName();
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    public boolean isShowInList() {
       return country.getShowInList();
    }
}
