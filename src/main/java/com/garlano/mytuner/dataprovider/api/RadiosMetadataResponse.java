/*
 * Gson-mapped response that adds the radios_metadata list of RadioTrack entries to ApiResponse.
 * ApiClient.fetchRadioMetadata takes the first entry from it when the error code is 0.
 */
package com.garlano.mytuner.dataprovider.api;

import java.util.List;

public final class RadiosMetadataResponse
        extends ApiResponse
{
    public RadiosMetadataResponse() {
        super();
    }

    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    public final List getRadiosMetadata() {
        return this.radiosMetadata;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @com.google.gson.annotations.SerializedName("radios_metadata")
    private List<RadioTrack> radiosMetadata;
    // </editor-fold>

}
