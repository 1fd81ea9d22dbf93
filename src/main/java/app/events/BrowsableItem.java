/*
 * The common view of a browsable item: an id, its kind, a media id, a title, an image, and a
 * subtitle that may depend on the location passed in.
 */
package app.events;

import app.location.Coordinates;
import app.media2.MediaType;

/**
 * An item the user can browse, play and keep as a favorite or recent: a radio, a podcast or an
 * episode.
 */
public interface BrowsableItem {
    long getObjectId();

    MediaType.MediaKind getSelectedEntityType();

    String getMediaID();

    String getTitle();

    String getSubTitle(Coordinates location);

    String getImageURL();
}
