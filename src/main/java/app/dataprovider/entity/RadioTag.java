/*
 * Serializable tag with its own id, the id of the radio it belongs to, and a name, all set by the
 * constructor and read through getters.
 */
package app.dataprovider.entity;

import java.io.Serializable;

public class RadioTag implements Serializable {

    public Long radioTagId;
    public Long radioId;
    public String name;

    public RadioTag(Long radioTagId, Long radioId, String name) {
        this.radioTagId = radioTagId;
        this.radioId = radioId;
        this.name = name;
    }

    public Long getRadioId() {
        return radioId;
    }

    public String getName() {
        return name;
    }

    public Long getRadioTagId() {
        return radioTagId;
    }
}
