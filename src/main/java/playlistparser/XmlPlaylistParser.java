/*
 * Chooses the playlist format from the start of the trimmed text and feeds each entry to addItem,
 * which appends an item numbered after the playlist's current size. The whole stream is read as
 * UTF-8 text before any parsing; blank input raises JPlaylistParserException, and XML errors
 * surface as SAXException.
 */
package playlistparser;

import com.garlano.player.exception.JPlaylistParserException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import playlistmodel.Playlist;
import playlistmodel.PlaylistItem;

/**
 * Reads a radio playlist into a {@link Playlist}: PLS ("[playlist]" with FileN= entries), M3U and
 * M3U8 (one URL per line, "#" lines skipped), and the XML formats ASX (ref href) and XSPF
 * (location).
 */
public class XmlPlaylistParser {

    public void parse(String uri, InputStream inputStream, Playlist playlist)
            throws IOException, SAXException, JPlaylistParserException {
        // readLine accepts \n, \r\n or \r line ends and readAll rejoins the lines with '\n', so
        // the parsers only need to split on '\n'.
        String content = readAll(inputStream);
        String trimmed = content.trim();
        if (trimmed.isEmpty()) {
            throw new JPlaylistParserException("Empty playlist: " + uri);
        }
        // The check uses the trimmed, lower-cased text so leading blank lines or "[Playlist]"
        // still match, while the parsers get the untrimmed content. Anything not starting with "<"
        // falls through to M3U, so a bare list of URLs needs no header.
        if (trimmed.toLowerCase(Locale.US).startsWith("[playlist]")) {
            parsePls(content, playlist);
        } else if (trimmed.startsWith("<")) {
            parseXml(content, playlist);
        } else {
            parseM3u(content, playlist);
        }
    }

    private static String readAll(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        // The XML parser later gets a character stream, so an encoding declared inside an XML
        // playlist does not change this UTF-8 decoding.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    private static void parsePls(String content, Playlist playlist) {
        for (String line : content.split("\n")) {
            String entry = line.trim();
            int eq = entry.indexOf('=');
            // eq <= 0 skips lines with no '=', such as the [playlist] header, and lines whose key
            // would be empty.
            if (eq <= 0) {
                continue;
            }
            String key = entry.substring(0, eq).trim().toLowerCase(Locale.US);
            String value = entry.substring(eq + 1).trim();
            if (key.startsWith("file") && !value.isEmpty()) {
                addItem(playlist, value);
            }
        }
    }

    private static void parseM3u(String content, Playlist playlist) {
        for (String line : content.split("\n")) {
            String entry = line.trim();
            // Directive lines such as #EXTINF are dropped along with comments, so the titles they
            // carry are not kept.
            if (!entry.isEmpty() && !entry.startsWith("#")) {
                addItem(playlist, entry);
            }
        }
    }

    private static void parseXml(String content, final Playlist playlist) throws IOException, SAXException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(content)), new DefaultHandler() {
                private StringBuilder text;

                // Nothing outside the playlist is read: an external entity or the external DTD a
                // DOCTYPE names resolves to empty text, on Android's parser and on the JDK's alike.
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }

                @Override
                public void startElement(String namespace, String localName, String qName, Attributes attributes) {
                    // The default factory is not namespace-aware, so qName is used and
                    // lower-cased, letting an upper-case REF match.
                    String name = qName.toLowerCase(Locale.US);
                    if (name.equals("ref")) {
                        // Every href on a ref element is added, trimmed; a ref without one adds
                        // nothing.
                        for (int i = 0; i < attributes.getLength(); i++) {
                            if (attributes.getQName(i).equalsIgnoreCase("href")) {
                                addItem(playlist, attributes.getValue(i).trim());
                            }
                        }
                    }
                    // Any element start replaces the buffer, so only text inside location that
                    // comes before a child element is collected.
                    text = name.equals("location") ? new StringBuilder() : null;
                }

                @Override
                public void characters(char[] ch, int start, int length) {
                    // A parser may split one text node over several calls, so the pieces are
                    // appended.
                    if (text != null) {
                        text.append(ch, start, length);
                    }
                }

                @Override
                public void endElement(String namespace, String localName, String qName) {
                    if (text != null && qName.equalsIgnoreCase("location")) {
                        addItem(playlist, text.toString().trim());
                    }
                    // Clearing after every end element keeps text that follows a closing location
                    // out of the next entry.
                    text = null;
                }
            });
        } catch (ParserConfigurationException e) {
            // Wrapped so parse keeps its declared exceptions.
            throw new SAXException(e);
        }
    }

    private static void addItem(Playlist playlist, String uri) {
        PlaylistItem item = new PlaylistItem();
        item.setProperty("uri", uri);
        // Track numbers continue from items already in the playlist: the first item added to an
        // empty playlist gets "1", the next "2".
        item.setProperty("track", String.valueOf(playlist.getItems().size() + 1));
        item.setProperty("playable", "1");
        playlist.addItem(item);
    }
}
