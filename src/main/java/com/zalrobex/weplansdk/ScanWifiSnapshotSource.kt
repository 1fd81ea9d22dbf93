/*
 * Extends Datable with one scan's results. wifiData and location are nullable, so a snapshot can
 * exist with no connected wifi or no location, while the list and the count are always present.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.controller.data.location.LocationReadable
import com.zalrobex.sdk.core.domain.controller.data.wifi.scan.ScanWifiData

/** One wifi scan: the networks seen, the connected wifi, the location, how the device moved and how many networks there were. */
interface ScanWifiSnapshotSource : Datable {
    val wifiData: WifiData?
    val location: LocationReadable?
    val scanWifiList: List<ScanWifiData>
    val mobilityStatus: Mobility
    val totalWifiCount: Int
}
