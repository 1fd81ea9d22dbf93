/*
 * Wraps a City row and finds the city nearest to given coordinates. It does this with a raw SQL
 * ordering on a flat-earth squared distance taken over the whole city table. Callers use the found
 * city's country id, state id or Country row to choose which radios or country to show.
 */
package app.events;

import app.location.Coordinates;
import org.greenrobot.greendao.query.QueryBuilder;
import java.util.Locale;

import app.dataprovider.entity.City;
import app.dataprovider.entity.Country;
import app.dataprovider.entity.DaoSession;

public class NearestCity implements MediaEntity {

    public final City city;

    public NearestCity(City city) {
        this.city = city;
    }

    /**
     * Returns null for a null location, or when the city table gives no row.
     */
    public static NearestCity findClosest(DaoSession session, Coordinates location) {
        if (location == null) return  null;
        // At latitude 60 the cos² factor is 0.25, so a one-degree longitude gap adds 0.25 to the
        // score and a one-degree latitude gap adds 1. Locale.US keeps the decimal point as "." in
        // the SQL text.
        QueryBuilder builder = session.getCityDao().queryBuilder();

        // Orders by squared distance, scaling longitude by cos^2(latitude)
        builder.orderRaw(String.format(Locale.US,
                "(ABS(%1$f-T.latitude) * ABS(%1$f-T.latitude)) + (ABS(%2$f-T.longitude) * ABS(%2$f-T.longitude)) * %3$f ASC",
                location.getLatitude(), location.getLongitude(), Math.pow(Math.cos(Math.toRadians(location.getLatitude())), 2)));
        // The limit of 1 keeps unique from getting more than one row, so it returns only the
        // best-scoring city.
        builder.limit(1);
        City city = (City) builder.unique();
        NearestCity nearestCity = null;
        if (city != null){
            nearestCity  = new NearestCity(city);
        }
        return nearestCity;

    }

    public long getCountryId(){
        return city.getCountryId();
    }

    /**
     * Returns null when the city has no Country row loaded for it.
     */
    public CountryItem getCountry() {
        Country country = city.getCountry();
        CountryItem item = null;
        if (country != null) {
            item = new CountryItem(country);
        }
        return item;

    }

    public long getStateId() {
        return city.getStateId();
    }

    @Override
    public long getObjectId() {
        return city.getId();
    }
}
