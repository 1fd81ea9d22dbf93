/*
 * Plain serializable country row with id, name, code and a nullable showInList flag, read through
 * getters; it holds no session and loads nothing itself.
 */
package app.dataprovider.entity;

import java.io.Serializable;

/**
 * Entity for a country row; showInList marks the countries offered in the country pickers.
 */
public class Country implements Serializable {

    public Long id;
    public String name;
    public String code;
    public Boolean showInList;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public Boolean getShowInList() {
        return showInList;
    }
}
