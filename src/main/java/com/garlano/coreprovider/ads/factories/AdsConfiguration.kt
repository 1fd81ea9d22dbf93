/*
 * Holds the ad network ID, a numeric network type and ad unit ID.
 */
package com.garlano.coreprovider.ads.factories

data class AdsConfiguration(
    val adNetworkId: String,
    val adNetworkType: Int,
    val adUnitId: String
)
