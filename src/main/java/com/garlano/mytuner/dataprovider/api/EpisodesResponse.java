/*
 * Gson-mapped response that adds a list of Episode records to the error fields of ApiResponse.
 * getEpisodes returns it as a raw List, which is null when the JSON has no episodes key.
 */
package com.garlano.mytuner.dataprovider.api;

import java.util.List;

public final class EpisodesResponse
        extends ApiResponse
{
    public EpisodesResponse() {
        super();
    }

    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    public final List getEpisodes() {
        return this.episodes;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @SuppressWarnings({"unused", "MismatchedReadAndWriteOfArray"})
    @com.google.gson.annotations.SerializedName("episodes")
    private List<Episode> episodes;
    // </editor-fold>

}
