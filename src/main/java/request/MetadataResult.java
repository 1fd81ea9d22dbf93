/*
 * An immutable value with public final fields. values() lists them in constructor order and drives
 * equals, hashCode and toString. A new field must therefore be added to the constructor, to
 * values() and to the name list in toString together.
 */
package request;

import java.util.Arrays;
import java.util.Date;

/**
 * One now-playing result: the track found for the station's current title, or an empty result
 * tagged with where the lookup stopped ("ICY_ERROR", "MASTER_API_NULL", "MASTER_ERROR").
 */
public final class MetadataResult {

    public final String artist;
    public final String trackName;
    public final String artworkUrl;
    public final String metadata;
    public final long trackId;
    public final String previewUrl;
    public final String countryCode;
    public final Date date;
    public final String source;

    public MetadataResult(String artist, String trackName, String artworkUrl, String metadata, long trackId,
                          String previewUrl, String countryCode, Date date, String source) {
        this.artist = artist;
        this.trackName = trackName;
        this.artworkUrl = artworkUrl;
        this.metadata = metadata;
        this.trackId = trackId;
        this.previewUrl = previewUrl;
        this.countryCode = countryCode;
        this.date = date;
        this.source = source;
    }

    public static MetadataResult empty(String countryCode, Date date, String source) {
        // The text fields become "" and trackId becomes 0, not null, so readers need no null
        // checks; countryCode, date and source are kept as given.
        return new MetadataResult("", "", "", "", 0L, "", countryCode, date, source);
    }

    public final Object[] values() {
        return new Object[] {artist, trackName, artworkUrl, metadata, trackId, previewUrl, countryCode, date, source};
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the arrays element by element with equals, so the boxed trackId and the Date
        // compare by value. Two empty results with equal country, date and source are therefore
        // equal.
        return obj != null && getClass() == obj.getClass() && Arrays.equals(values(), ((MetadataResult) obj).values());
    }

    @Override
    public int hashCode() {
        return HashCodes.hash(MetadataResult.class, values());
    }

    @Override
    public String toString() {
        return ToStrings.format(values(), MetadataResult.class,
                "artist;trackName;artworkUrl;metadata;trackId;previewUrl;countryCode;date;source");
    }
}
