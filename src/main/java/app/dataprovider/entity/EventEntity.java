/*
 * A plain serializable row whose public fields are read and written directly, with no accessors.
 */
package app.dataprovider.entity;

import java.io.Serializable;

/** A stored volume fade: when it started and the volumes it went from and to. */
public class EventEntity implements Serializable {

    public Long id;
    public String start_date;
    public Float start_volume;
    public Float end_volume;
}
