/*
 * Rebuilds the region detail screen's two required arguments from a navigation Bundle, throwing
 * IllegalArgumentException when either key is missing or the name is null.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle

data class RegionDetailFragmentArgs(val argRegionId: Long, val argRegionName: String) {

    companion object {
        fun fromBundle(bundle: Bundle): RegionDetailFragmentArgs {
            // Set before any read so the bundle unparcels its contents with this class's loader.
            bundle.classLoader = RegionDetailFragmentArgs::class.java.classLoader
            // The id is checked first, so a bundle lacking both keys reports the id.
            if (bundle.containsKey("argRegionId")) {
                val regionId = bundle.getLong("argRegionId")
                if (bundle.containsKey("argRegionName")) {
                    return RegionDetailFragmentArgs(regionId, bundle.getString("argRegionName") ?: throw IllegalArgumentException("Argument \"argRegionName\" is marked as non-null but was passed a null value."))
                }
                throw IllegalArgumentException("Required argument \"argRegionName\" is missing and does not have an android:defaultValue")
            }
            throw IllegalArgumentException("Required argument \"argRegionId\" is missing and does not have an android:defaultValue")
        }
    }

}
