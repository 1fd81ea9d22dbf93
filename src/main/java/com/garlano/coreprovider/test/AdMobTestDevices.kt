/*
 * List of test device ids, left empty, so no device is marked for test ads.
 */
package com.garlano.coreprovider.test

/**
 * The devices that AdMob serves test ads to while the consent geography is tried out; this build
 * registers none (the current ids come from device.identity.DeviceIds).
 */
object AdMobTestDevices {
    val testDevices: List<String> = emptyList()
}
