/*
 * Keeps entries in insertion order. getItems returns the live backing list, not a copy, and
 * XmlPlaylistParser reads its size to number the next track.
 */
package playlistmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries read from a playlist file, in file order.
 */
public class Playlist {

    private final List<PlaylistItem> items = new ArrayList<>();

    public List<PlaylistItem> getItems() {
        return items;
    }

    public void addItem(PlaylistItem item) {
        items.add(item);
    }
}
