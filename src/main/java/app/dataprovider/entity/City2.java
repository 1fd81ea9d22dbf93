/*
 * Serializable value holding a city's id, name and rank, all set by the constructor; only the id
 * has a setter, so name and rank change only through the public fields.
 */
package app.dataprovider.entity;

import java.io.Serializable;

public class City2 implements Serializable {

    public Long cityId;
    public String name;
    public Integer rank;

    public City2(Long cityId, String name, Integer rank) {
        this.cityId = cityId;
        this.name = name;
        this.rank = rank;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return this.name;
    }

    public Integer getRank() {
        return rank;
    }
}
