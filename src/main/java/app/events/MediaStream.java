/*
 * Pairs an optional stream id with its URL. Both fields are final, so a different stream means
 * building a new one, as StreamSelector does.
 */
package app.events;

import java.io.Serializable;

/** One playable stream of an item; on-demand episodes have no stream id. */
public class MediaStream implements Serializable {

    public final Long streamId;
    public final StreamUrl url;

    public MediaStream(Long streamId, StreamUrl url) {
        this.streamId = streamId;
        this.url = url;
    }

    /**
     * Leaves streamId null.
     */
    public MediaStream(StreamUrl url) {
        this(null, url);
    }
}
