package com.garlano.mytuner.dataprovider.api;

/**
 * Episode entry deserialized from the API. The field annotations give the JSON keys, and rank is
 * mapped but never exposed.
 */
public final class Episode
{
    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    @SuppressWarnings("unused")
    public final long getEpisodeId()
    {
        return this.episodeId;
    }

    public final String getMediaUrl()
    {
        return this.mediaUrl;
    }

    @SuppressWarnings("unused")
    public final long getParsedDate()
    {
        return this.parsedDate;
    }

    @SuppressWarnings("unused")
    public final String getTitle()
    {
        return this.title;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @Ea.c_2("id")
    private long episodeId;
    @Ea.c_2("parsed_date")
    private long parsedDate;
    @Ea.c_2("title")
    private String title;

    @Ea.c_2("media_url")
    private String mediaUrl;

    @Ea.c_2("rank")
    @SuppressWarnings("unused")
    private long rank;
    // </editor-fold>


}
