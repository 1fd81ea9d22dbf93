/*
 * Carries one song event as a serializable row. Setters fill the radio, song, raw metadata, the
 * zapping and volume flags and the two dates, and three renamed getters return the dates and the
 * raw metadata. The boxed flags stay null until their setters run.
 */
package app.dataprovider.entity;

import java.io.Serializable;

/**
 * A stored song event. Its readers name the values differently from the columns: albumName is the
 * start date, songTitle the end date and artistName the raw metadata.
 */
public class SongEventRecord implements Serializable {

    /**
     * Row id. It has no accessor, so it is read and written through the field.
     */
    public Long id;
    public Long radio;
    public Long song;
    public String rawMetadata;
    public Boolean was_zapping;
    public Boolean increased_volume;
    public String startDate;
    public String endDate;

    public Long getRadio() {
        return radio;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public Long getSong() {
        return song;
    }

    public void setSong(Long song) {
        this.song = song;
    }

    /**
     * Stored as given. Among the accessors, getArtistName is its only reader.
     */
    public void setRawMetadata(String rawMetadata) {
        this.rawMetadata = rawMetadata;
    }

    public Boolean getWas_zapping() {
        return was_zapping;
    }

    public void setWas_zapping(Boolean was_zapping) {
        this.was_zapping = was_zapping;
    }

    public Boolean getIncreased_volume() {
        return increased_volume;
    }

    public void setIncreased_volume(Boolean increased_volume) {
        this.increased_volume = increased_volume;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAlbumName() {
        return startDate;
    }

    public String getSongTitle() {
        return endDate;
    }

    public String getArtistName() {
        return rawMetadata;
    }
}
