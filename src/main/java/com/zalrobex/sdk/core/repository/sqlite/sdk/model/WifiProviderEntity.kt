/*
 * Maps one wifi_provider row and exposes it as a WifiProvider. invoke fills an entity from any
 * WifiProvider and stores the expiry as epoch millis. The getters turn the values back: null text
 * columns read as empty strings, and the expiry is rebuilt into a WeplanDate in the device's
 * current time zone.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.WifiProvider
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A wifi network's internet provider: its BSSID, private ip, provider ip range and ASN, and when it expires. */
@DatabaseTable(tableName = "wifi_provider")
class WifiProviderEntity : WifiProvider {
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private var id: Int = 0

    @DatabaseField(columnName = "wifi_bssid")
    private var wifiBssid: String? = null

    @DatabaseField(columnName = "private_ip")
    private var privateIp: String? = null

    @DatabaseField(columnName = "range_start")
    private var rangeStart: String? = null

    @DatabaseField(columnName = "range_end")
    private var rangeEnd: String? = null

    @DatabaseField(columnName = "asn")
    private var asn: String? = null

    /**
     * Epoch millis; it stays 0 until set, and getExpireDate then reads it as the epoch itself.
     */
    @DatabaseField(columnName = "expires_at")
    private var expiresAt: Long = 0

    /** Takes the provider's values into this (unsaved) row. */
    operator fun invoke(data: WifiProvider): WifiProviderEntity = apply {
        wifiBssid = data.getWifiBssid()
        privateIp = data.getPrivateIp()
        rangeStart = data.getRangeStart()
        rangeEnd = data.getRangeEnd()
        asn = data.getAsn()
        // Only the instant is kept; the source date's time zone is dropped.
        expiresAt = data.getExpireDate().millis
    }

    /**
     * Null becomes an empty string, so callers never get null.
     */
    override fun getWifiBssid(): String = wifiBssid.orEmpty()
    override fun getPrivateIp(): String = privateIp.orEmpty()
    override fun getRangeStart(): String = rangeStart.orEmpty()
    override fun getRangeEnd(): String = rangeEnd.orEmpty()
    override fun getAsn(): String = asn.orEmpty()
    override fun getExpireDate(): WeplanDate = WeplanDate(expiresAt)
}
