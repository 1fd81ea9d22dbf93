/*
 * Reads the podcast detail screen's navigation argument from a Bundle. fromBundle points the
 * bundle's class loader at this class's loader so the Podcast value can be unmarshalled. It then
 * requires the "argPodcast" key and a non-null value, and throws IllegalArgumentException if
 * either is missing.
 */
package com.tordato.countryradios.screens.podcasts

import android.os.Bundle
import android.os.Parcelable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import java.io.Serializable

data class PodcastDetailFragmentArgs(
    val argPodcast: Podcast
) {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PodcastDetailFragmentArgs {
            bundle.classLoader = PodcastDetailFragmentArgs::class.java.classLoader
            val __podcast : Podcast?
            if (bundle.containsKey("argPodcast")) {
                // This check tests the Podcast type, not the stored value, so it fails the same
                // way on every call if Podcast implements neither interface.
                if (Parcelable::class.java.isAssignableFrom(Podcast::class.java) ||
                    Serializable::class.java.isAssignableFrom(Podcast::class.java)) {
                    __podcast = bundle.get("argPodcast") as Podcast?
                } else {
                    throw UnsupportedOperationException(Podcast::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__podcast == null) {
                    throw IllegalArgumentException("Argument \"argPodcast\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"argPodcast\" is missing and does not have an android:defaultValue")
            }
            return PodcastDetailFragmentArgs(__podcast)
        }
    }
}
