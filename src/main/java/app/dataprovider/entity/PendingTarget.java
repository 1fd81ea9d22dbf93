/*
 * Carries one radio play between the database and its readers as a serializable row of public
 * fields. Setters fill the radio, stream, outcome, the date and error columns, the metadata flag,
 * source, title and artist. Three getters read the songRegister, description and albumKey columns,
 * not title and artist.
 */
package app.dataprovider.entity;

import java.io.Serializable;

/**
 * A stored radio play (radio history). Its readers name the values differently from the columns:
 * songKey is the start date, songTitle the end date, albumName the connecting date and artistName
 * the error description. The song title and artist set on it are kept in their own columns.
 */
public class PendingTarget implements Serializable {

    /**
     * Row id. It has no accessor, so it is set and read through the field.
     */
    public Long id;
    public Long radio;
    public Long stream;
    public Boolean success;
    public String songKey;
    public String songRegister;
    public String albumKey;
    public String description;
    /**
     * Boxed flag. It is null until setMetadata is called, and getMetadata returns it unchanged.
     */
    public Boolean metadata;
    public String source;
    public String title;
    public String artist;

    public Long getRadio() {
        return radio;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public Long getStream() {
        return stream;
    }

    public void setStream(Long stream) {
        this.stream = stream;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getSongKey() {
        return songKey;
    }

    public void setSongKey(String songKey) {
        this.songKey = songKey;
    }

    public void setSongRegister(String songRegister) {
        this.songRegister = songRegister;
    }

    public void setAlbumKey(String albumKey) {
        this.albumKey = albumKey;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getMetadata() {
        return metadata;
    }

    public void setMetadata(Boolean metadata) {
        this.metadata = metadata;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Writes the title column, but getSongTitle reads songRegister. So after setSongTitle("A"),
     * getSongTitle still returns whatever setSongRegister last stored.
     */
    public void setSongTitle(String songTitle) {
        this.title = songTitle;
    }

    /**
     * Writes the artist column, while getArtistName returns description.
     */
    public void setArtistName(String artistName) {
        this.artist = artistName;
    }

    public String getSongTitle() {
        return songRegister;
    }

    public String getArtistName() {
        return description;
    }

    public String getAlbumName() {
        return albumKey;
    }
}
