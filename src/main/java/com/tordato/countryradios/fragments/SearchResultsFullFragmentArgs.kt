/*
 * Rebuilds the fragment's single integer navigation argument from a Bundle, so the screen knows
 * which content type it was opened with.
 */
package com.tordato.countryradios.fragments

import android.os.Bundle

data class SearchResultsFullFragmentArgs(
        val contentType: Int
) {
    companion object {
        fun fromBundle(bundle: Bundle): SearchResultsFullFragmentArgs {
            bundle.classLoader = SearchResultsFullFragmentArgs::class.java.classLoader
            var __contentType : Int
            if (bundle.containsKey("contentType")) {
                __contentType = bundle.getInt("contentType")
            } else {
                // A missing key falls back to 0 instead of failing.
                __contentType = 0
            }
            return SearchResultsFullFragmentArgs(__contentType)
        }
    }
}
