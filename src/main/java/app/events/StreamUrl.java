/*
 * Wraps a stream address in a final, serializable field so it can travel inside MediaStream.
 */
package app.events;

import java.io.Serializable;

/** The address a stream plays from. */
public class StreamUrl implements Serializable {

    public final String url;

    public StreamUrl(String url) {
        this.url = url;
    }
}
