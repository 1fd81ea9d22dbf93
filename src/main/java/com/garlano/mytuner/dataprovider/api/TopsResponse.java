package com.garlano.mytuner.dataprovider.api;

import java.util.List;

/**
 * Represents a server-side HTTP response carrying the top podcasts.
 * This is a specialization of the default ApiResponse class.
 */
public final class TopsResponse
        extends ApiResponse
{
    public TopsResponse() {
    }

    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    public final List getTops()
    {
        return this.tops;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @com.google.gson.annotations.SerializedName("tops")
    private List<PodcastItem> tops;
    // </editor-fold>


}
