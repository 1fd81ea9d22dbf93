/*
 * Serializable region record holding an id, a name and the id of its country. attach stores a
 * DaoSession and takes the state DAO from it, or clears the DAO when given null; both fields are
 * transient, so a deserialized copy stays detached until attach is called again.
 */
package app.dataprovider.entity;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao;

import java.io.Serializable;

public class Region2 implements Serializable {

    public Long regionId;
    public String name;
    public Long countryId;

    public transient DaoSession daoSession;

    public Region2(Long regionId, String name, Long countryId) {
        this.regionId = regionId;
        this.name = name;
        this.countryId = countryId;
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getStateDao() : null;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public String getName() {
        return this.name;
    }

    public Long getCountryId() {
        return countryId;
    }

    public transient GDAOStateDao myDao;
}
