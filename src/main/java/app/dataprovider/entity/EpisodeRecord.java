/*
 * Holds one podcast episode play as a plain serializable row. Setters fill the podcast, episode,
 * duration and the two dates, and the renamed getters hand those values back. Only id and
 * successful are read under their own names.
 */
package app.dataprovider.entity;

import java.io.Serializable;

/**
 * A stored podcast episode play. Its readers name the values differently from the columns: songId
 * is the podcast id, radioId the episode id, streamId the seconds played, artistName the start
 * date and songTitle the end date.
 */
public class EpisodeRecord implements Serializable {

    /**
     * Row id. It has no setter, so it is filled by writing the public field directly.
     */
    public Long id;
    public Long podcastId;
    public Long episodeId;
    public Long duration;
    public String startDate;
    public String endDate;
    /**
     * Boxed, so it stays null until setSuccessful is called, and getSuccessful returns it
     * unchanged.
     */
    public Boolean successful;

    public Long getId() {
        return id;
    }

    public void setPodcastId(Long podcastId) {
        this.podcastId = podcastId;
    }

    public void setEpisodeId(Long episodeId) {
        this.episodeId = episodeId;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Boolean getSuccessful() {
        return successful;
    }

    public void setSuccessful(Boolean successful) {
        this.successful = successful;
    }

    public Long getSongId() {
        return podcastId;
    }

    public Long getRadioId() {
        return episodeId;
    }

    public Long getStreamId() {
        return duration;
    }

    public String getArtistName() {
        return startDate;
    }

    public String getSongTitle() {
        return endDate;
    }
}
