package com.garlano.mytuner.dataprovider.api;

/**
 * Response holding one podcast's details, which are null if the key is missing.
 */
public final class PodcastResponse
        extends ApiResponse
{
    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    public final PodcastDetails getPodcast()
    {
        return this.podcast;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
    @com.google.gson.annotations.SerializedName("podcast")
    private PodcastDetails podcast;
    // </editor-fold>
}
