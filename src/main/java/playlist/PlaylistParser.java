/*
 * Builds a Playlist for a URI, either by parsing an XML stream or by wrapping the URI as a single
 * item. parse closes the stream it is given. It falls back to that single item when parsing throws
 * a caught exception or finds no items.
 */
package playlist;

import android.util.Log;

import com.garlano.player.exception.JPlaylistParserException;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

import playlistmodel.Playlist;
import playlistmodel.PlaylistItem;
import playlistparser.XmlPlaylistParser;

public abstract class PlaylistParser {

    public static final String LOG_TAG = "C5.a";

    // Get uri list from stream

    public static Playlist parse(String uri, InputStream inputStream) {
        // The stream is not closed on this path, so the caller still owns it.
        if (uri == null) {
            return null;
        }
        final XmlPlaylistParser playlistParser = new XmlPlaylistParser();
        final Playlist playlist = new Playlist();
        try {
            // The parser fills playlist in place, so any items it added before throwing are kept.
            playlistParser.parse(uri, inputStream, playlist);
        } catch (IOException | SAXException | JPlaylistParserException e) {
            Log.e(LOG_TAG, "getFilesInPlaylist", e);
        } finally {
            IoUtils.closeStream(inputStream);
            Log.e(LOG_TAG, "finnaly reached");
        }

        // Example: an empty or unreadable stream for "a.pls" yields one item with uri "a.pls",
        // track "1" and playable "1".
        if (playlist.getItems().size() == 0) {
            final PlaylistItem item = new PlaylistItem();
            item.setProperty("uri", uri);
            item.setProperty("track", "1");
            item.setProperty("playable", "1");
            playlist.addItem(item);
        }

        return playlist;
    }

    public static Playlist fromUri(String uri) {
        if (uri == null) {
            return null;
        }

        final Playlist playlist = new Playlist();
        final PlaylistItem item = new PlaylistItem();
        item.setProperty("uri", uri);
        item.setProperty("track", "1");
        item.setProperty("playable", "1");
        playlist.addItem(item);

        return playlist;
    }

}
