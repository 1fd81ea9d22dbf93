package app.dataprovider.entity;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao;

import app.location.Coordinates;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity for a radio station. Relations to country and streams load lazily through the attached
 * DaoSession and are cached in the fields at the bottom.
 */
public class Radio implements Serializable {

    public Long radioId;
    public Long stateId;
    public String name;
    public String slug;
    public Boolean visible;
    public Boolean featured;
    public Boolean premium;
    public String genre;
    public String website;
    public String logoUrl;
    public Long countryId;
    public String cityLabel;
    public String status;

    /**
     * Transient, so a deserialized copy is detached until attach() is called again.
     */
    public transient DaoSession daoSession;

    public Radio(Long radioId, Long stateId, String name, String slug, Boolean visible, Boolean featured, Boolean premium, String genre, String website, String logoUrl, Long countryId) {
        this.radioId = radioId;
        this.stateId = stateId;
        this.name = name;
        this.slug = slug;
        this.visible = visible;
        this.featured = featured;
        this.premium = premium;
        this.genre = genre;
        this.website = website;
        this.logoUrl = logoUrl;
        this.countryId = countryId;
    }

    /**
     * Passing null detaches the entity; lazy getters then throw unless their cached value is
     * already present.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRadioDao() : null;
    }

    /** Throws if this entity is not attached to a DAO session. */
    public final void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public Long getRadioId() {
        return radioId;
    }

    public void setRadioId(Long radioId) {
        this.radioId = radioId;
    }

    public Long getStateId() {
        return stateId;
    }

    public void setStateId(Long stateId) {
        this.stateId = stateId;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public Boolean isVisible() {
        return visible;
    }

    public Boolean isFeatured() {
        return featured;
    }

    public Boolean isPremium() {
        return premium;
    }

    public String getGenre() {
        return genre;
    }

    public String getWebsite() {
        return website;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public Long getCountryId() {
        return countryId;
    }

    public String getStatus() {
        return status;
    }

    /** To-one relationship, resolved on first access. */
    public Country getCountry() {
        // Reloads whenever countryId has changed since the last load, so changing countryId
        // directly takes effect on the next call. A null countryId never matches, so it reaches
        // load on every call.
        if (resolvedCountryId == null || !resolvedCountryId.equals(countryId)) {
            __throwIfDetached();
            Country targetCountry = daoSession.getCountryDao().load(countryId);
            // The load runs outside the lock; only publishing the pair is synchronized, so country
            // and resolvedCountryId are always written together.
            synchronized (this) {
                country = targetCountry;
                resolvedCountryId = countryId;
            }
        }
        return country;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<Stream> getStreams() {
        // Double-checked: two threads may both query, but only the first result is kept, so
        // callers share one list until resetStreams().
        if (streams == null) {
            __throwIfDetached();
            GDAOStreamDao targetDao = daoSession.getStreamDao();
            List<Stream> streamsNew = targetDao.queryRadioStreams(radioId);
            synchronized (this) {
                if(streams == null) {
                    streams = streamsNew;
                }
            }
        }
        return streams;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStreams() {
        streams = null;
    }

    /**
     * Returns the label of the linked city nearest to userLocation, plus " - frequency" when one
     * is set. A city result is cached in cityLabel for later calls, including calls with another
     * location.
     */
    public String getNearestCityLabel(Coordinates userLocation) {
        if (cityLabel == null && daoSession != null && userLocation != null) {
            // Rows whose city id is 0 give only the frequency part. The ordering is a squared
            // distance in which the longitude term is scaled by ?4.
            String conditionQuery = "SELECT CASE WHEN c.id != 0 THEN c.name ELSE '' END || CASE WHEN rc.frequency != '' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radios_cities rc INNER JOIN city c ON c.id = rc.city\n" +
                "WHERE rc.radio = ?1 \n" +
                "ORDER BY (ABS(?2-c.latitude) * ABS(?2-c.latitude)) + (ABS(?3-c.longitude) * ABS(?3-c.longitude)) * ?4 ASC\n"+
                "LIMIT 1";

            // cos² of the user's latitude shrinks longitude differences toward the poles. For
            // example, at 60° it is 0.25, so one degree of longitude counts like a quarter of a
            // degree of latitude.
            double sinJ = Math.pow(Math.cos(Math.toRadians(userLocation.getLatitude())), 2);

            Cursor cursor = daoSession.getDatabase().rawQuery(conditionQuery, new String[] { Long.toString(radioId), String.valueOf(userLocation.getLatitude()), String.valueOf(userLocation.getLongitude()), String.valueOf(sinJ) });

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    this.cityLabel = cursor.getString(0);
                }
                cursor.close();
            }
        }

        // With no session, no location, no matching row or an empty label, this falls back to the
        // country name, which is not cached. It gives "" when there is no country, and getCountry
        // throws if detached.
        if (cityLabel == null || cityLabel.isEmpty()) {
            Country country = getCountry();
            return country != null ? country.getName() : "";
        }

        return cityLabel;
    }

    public transient Long resolvedCountryId;
    public transient GDAORadioDao myDao;
    public Country country;
    public List<Stream> streams;
}
