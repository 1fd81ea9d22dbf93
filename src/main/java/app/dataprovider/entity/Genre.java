/*
 * A read-only view of a serializable row: id and name are public fields, and the getters only
 * return them.
 */
package app.dataprovider.entity;

import java.io.Serializable;

/** Entity for a genre row. */
public class Genre implements Serializable {

    public Long id;
    public String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
