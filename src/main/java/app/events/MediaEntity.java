/*
 * Marks a media object as Serializable and identified by a long object id.
 */
package app.events;

import java.io.Serializable;

public interface MediaEntity extends Serializable {
    long getObjectId();
}
