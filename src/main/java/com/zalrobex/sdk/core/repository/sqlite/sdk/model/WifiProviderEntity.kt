package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A wifi network's internet provider: its BSSID, private ip, provider ip range and ASN, and when it expires. */
@DatabaseTable(tableName = "wifi_provider")
class WifiProviderEntity {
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

    @DatabaseField(columnName = "expires_at")
    private var expiresAt: Long = 0
}
