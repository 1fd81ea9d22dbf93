package com.garlano.mytuner.dataprovider.api;

import java.util.List;

/**
 * Represents a server-side HTTP response carrying search results.
 * This is a specialization of the default ApiResponse class.
 *
 */
public final class SearchResponse
        extends ApiResponse
{
    // <editor-fold desc="Public Methods" defaultstate="collapsed">
    public final List getSearchResults() {
        return this.searchResults;
    }

    public final String getSearchUuid() {
        return this.searchUuid;
    }
    // </editor-fold>

    // <editor-fold desc="Private Fields" defaultstate="collapsed">
    @com.google.gson.annotations.SerializedName("search_results")
    private List<SearchItem> searchResults;

    @com.google.gson.annotations.SerializedName("search_uuid")
    private String searchUuid;
    // </editor-fold>
}
