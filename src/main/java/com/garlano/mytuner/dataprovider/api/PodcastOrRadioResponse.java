/*
 * Gson-mapped pair of a podcast object and a boxed radio id, without the error fields of
 * ApiResponse. Each getter returns null when its JSON key is missing.
 */
package com.garlano.mytuner.dataprovider.api;

public final class PodcastOrRadioResponse
{
    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    public final PodcastItem getPodcast()
    {
        return this.podcast;
    }

    public final Long getRadio()
    {
        return this.radio;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @SuppressWarnings("unused")
    @com.google.gson.annotations.SerializedName("podcast")
    private PodcastItem podcast;

    @SuppressWarnings("unused")
    @com.google.gson.annotations.SerializedName("radio")
    private Long radio;
    // </editor-fold>


}
