/*
 * Serializable pair of ids linking one radio to one city, set by the constructor and read back
 * through two getters.
 */
package app.dataprovider.entity;

import java.io.Serializable;

public class RadioCityLink implements Serializable {

    public Long radioId;
    public Long cityId;

    public RadioCityLink(Long radioId, Long cityId) {
        this.radioId = radioId;
        this.cityId = cityId;
    }

    public Long getCityId() {
        return cityId;
    }

    public Long getRadioId() {
        return radioId;
    }

}
