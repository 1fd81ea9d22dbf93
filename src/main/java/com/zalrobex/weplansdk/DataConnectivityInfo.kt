/*
 * Describes the device's active data network and turns it to and from JSON. toJsonString and
 * deserialize share one Gson-based serializer, built on first use, so both directions use the same
 * mapping. Unknown is the placeholder when no network is known, and isEmpty returns true for it.
 */
package com.zalrobex.weplansdk

/** The active data network: its transport, capabilities and link properties. */
interface DataConnectivityInfo {
    val transport: TransportType
    val capabilities: Capabilities
    val linkProperties: LinkProperties

    /** True when neither the transport nor any link property is known. */
    fun isEmpty(): Boolean = transport == TransportType.Unknown && linkProperties.isEmpty()

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        // Built on the first serialize or deserialize call, then reused by both.
        private val serializer: Serializer<DataConnectivityInfo> by lazy { GsonFactory.serializer(DataConnectivityInfo::class.java) }

        /** No known data network. */
        val Unknown: DataConnectivityInfo = object : DataConnectivityInfo {
            override val transport: TransportType = TransportType.Unknown
            override val capabilities: Capabilities = Capabilities.CapabilitiesDefaults
            override val linkProperties: LinkProperties = LinkProperties.LinkPropertiesDefaults
        }

        // The return type is nullable, so callers must handle a null result.
        fun deserialize(json: String): DataConnectivityInfo? = serializer.deserialize(json)
    }

    interface Capabilities {
        val downstreamBandwidth: Int
        val upstreamBandwidth: Int
        val capabilities: List<Capability>

        object CapabilitiesDefaults : Capabilities {
            override val downstreamBandwidth: Int = 0
            override val upstreamBandwidth: Int = 0
            override val capabilities: List<Capability> = emptyList()
        }
    }

    interface LinkProperties {
        val interfaceName: String
        val linkAddressList: List<String>
        val dnsAddressList: List<String>
        val domains: String
        val mtu: Int

        /** True when no interface, address, dns, domain or mtu is known. */
        fun isEmpty(): Boolean = interfaceName.isEmpty() && linkAddressList.isEmpty() &&
            dnsAddressList.isEmpty() && domains.isEmpty() && mtu <= 0

        object LinkPropertiesDefaults : LinkProperties {
            override val interfaceName: String = ""
            override val linkAddressList: List<String> = emptyList()
            override val dnsAddressList: List<String> = emptyList()
            override val domains: String = ""
            override val mtu: Int = 0
        }
    }
}
