/*
 * Serializable link row joining a radio id to a genre id under its own link id; all three are set
 * in the constructor and read back through getters only.
 */
package app.dataprovider.entity;

import java.io.Serializable;

public class RadioGenreLink implements Serializable {

    public Long linkId;
    public Long radioId;
    public Long genreId;

    public RadioGenreLink(Long linkId, Long radioId, Long genreId) {
        this.linkId = linkId;
        this.radioId = radioId;
        this.genreId = genreId;
    }

    public Long getRadioId() {
        return radioId;
    }

    public Long getGenreId() {
        return genreId;
    }

    public Long getLinkId() {
        return linkId;
    }

}
