/*
 * Abstract base for playable media that keeps an added date and an updated date and leaves stream
 * listing and on-demand status to subclasses. Both dates stay null until the matching ensure
 * method fills them in.
 */
package app.events;

import java.util.Date;
import java.util.List;

import app.util.DateUtils;

public abstract class BaseMedia implements MediaEntity, BrowsableItem {

    public Date updatedDate;

    public Date addedDate;

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public Date getAddedDate() {
        return addedDate;
    }

    public abstract List<MediaStream> getStreams() ;
    public abstract boolean isOnDemand();

    public void ensureUpdatedDate() {
        // Only a null date is replaced, so repeated calls keep the first timestamp instead of
        // moving it forward.
        if (updatedDate != null) return;
        updatedDate = DateUtils.now();
    }

    public void ensureAddedDate() {
        if (addedDate != null) return;
        addedDate = DateUtils.now();
    }

    @Override
    public String toString() {
        // Uses getObjectId and getTitle, which the implemented interfaces supply, so log lines
        // show class, id and title.
        return getClass().getSimpleName() + " - " + getObjectId() + " " + "(" + getTitle() + ")";
    }
}
