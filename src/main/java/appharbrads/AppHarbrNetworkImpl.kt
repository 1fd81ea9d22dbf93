/*
 * Keeps the given SimpleAdsConfiguration privately and adds no members.
 */
package appharbrads

import ads.SimpleAdsConfiguration

class AppHarbrNetworkImpl(private val configuration: SimpleAdsConfiguration) : AppHarbrNetwork
