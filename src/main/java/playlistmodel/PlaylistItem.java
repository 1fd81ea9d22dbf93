/*
 * Stores an entry as a string map, so setting a name again replaces its value, and getProperty
 * gives null for a name that was never set.
 */
package playlistmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * One playlist entry as named properties ("uri", "title", "track", "playable").
 */
public class PlaylistItem {

    private final Map<String, String> properties = new HashMap<>();

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return properties.get(name);
    }
}
