/*
 * Describes the internet provider behind a wifi network, with its expire date, and the repository
 * that saves providers, deletes all or expired ones and finds them by IP or BSSID. Both lookups
 * return nullable results.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** The internet provider behind a wifi network: its BSSID, private ip, public ip range and ASN, known until it expires. */
interface WifiProvider {
    fun getWifiBssid(): String
    fun getPrivateIp(): String
    fun getRangeStart(): String
    fun getRangeEnd(): String
    fun getAsn(): String
    fun getExpireDate(): WeplanDate
}

/** The wifi providers the SDK has looked up. */
interface WifiProviderRepository {
    fun save(data: WifiProvider)
    fun deleteAll()
    fun deleteExpired()
    fun getUnknownWifiProviderByIp(ip: String): WifiProvider?
    fun getByBssid(bssid: String): WifiProvider?
}
