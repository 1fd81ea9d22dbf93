/*
 * Gson-mapped episode record. The id, parsed_date, title, media_url and rank JSON fields fill
 * private fields, which are exposed through read-only getters except rank, which has none.
 */
package com.garlano.mytuner.dataprovider.api;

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
    @com.google.gson.annotations.SerializedName("id")
    private long episodeId;
    /**
     * Primitive fields stay 0 when the JSON omits them, and string fields stay null.
     */
    @com.google.gson.annotations.SerializedName("parsed_date")
    private long parsedDate;
    @com.google.gson.annotations.SerializedName("title")
    private String title;

    @com.google.gson.annotations.SerializedName("media_url")
    private String mediaUrl;

    @com.google.gson.annotations.SerializedName("rank")
    @SuppressWarnings("unused")
    private long rank;
    // </editor-fold>


}
