/*
 * Reads a remote-config boolean and enables or disables the GeoTruth SDK only when that value came
 * from the server.
 */
package app.remoteconfig

import app.geotruth.GeoTruthSdk
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object GeoTruthInitGate {

    fun applyInitFlag() {
        when (fetchInitFlag()) {
            true -> GeoTruthSdk.enable()
            false -> GeoTruthSdk.disable()

            // No remote value: leave the SDK state unchanged
            null -> {}
        }
    }

    fun fetchInitFlag(): Boolean? {
        val rc = FirebaseRemoteConfig.getInstance()
        val all = rc.all
        val key = "INIT_GEOTRUTH_SDK"

        val value = rc.getValue(key)
        // Keys holding only an in-app default report a non-remote source, so they give null and
        // leave the SDK untouched.
        if (all.containsKey(key) &&
            value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE
        ) {
            return value.asBoolean()
        }
        return null
    }
}
