/*
 * Entity for a city row holding its state and country keys, with the country resolved lazily.
 * attach stores the session and the city DAO. getCountry loads the Country through the session's
 * country DAO on first access or after countryId changes, and caches it with the key it was loaded
 * for.
 */
package app.dataprovider.entity;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

/**
 * Entity for a city row: the state and country it lies in. The country loads lazily through the
 * attached DaoSession.
 */
public class City implements Serializable {

    public Long id;
    public Long stateId;
    public Long countryId;

    /**
     * Transient fields are dropped on serialization, so a deserialized city has no resolved key
     * and must be attached again before getCountry.
     */
    public transient DaoSession daoSession;
    public transient GDAOCityDao myDao;
    public transient Long resolvedCountryId;
    public Country country;

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public Long getStateId() {
        return stateId;
    }

    public Long getCountryId() {
        return countryId;
    }

    /** To-one relationship, resolved on first access. */
    public Country getCountry() {
        // Example: a country loaded for countryId 5, then countryId set to 7; the keys differ, so
        // the country is loaded again.
        if (resolvedCountryId == null || !resolvedCountryId.equals(countryId)) {
            if (myDao == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Country targetCountry = daoSession.getCountryDao().load(countryId);
            // The load runs outside the lock; only the country and its key are written together
            // under it.
            synchronized (this) {
                country = targetCountry;
                resolvedCountryId = countryId;
            }
        }
        return country;
    }
}
