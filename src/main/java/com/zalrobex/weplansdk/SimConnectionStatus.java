/*
 * Describes the SIM and the network a reading was taken on. JSON reading and writing go through
 * the shared GsonFactory, and an Unknown constant, with empty strings, covers the case where
 * nothing is known.
 */
package com.zalrobex.weplansdk;

/** The SIM a reading was taken with and the network it was on. */
public interface SimConnectionStatus {
    SubscriptionType getSubscriptionType();

    String getSimOperatorName();

    String getSimOperator();

    String getSimCountryIso();

    String getNetworkOperatorName();

    String getNetworkOperator();

    String getNetworkCountryIso();

    String getLatestNetworkCountryIso();

    NetworkPreference getPreferredNetwork();

    /** A status read back from its JSON form. */
    static SimConnectionStatus fromJson(String json) {
        // Gets a serializer from GsonFactory on every call instead of keeping one, unlike the
        // Kotlin models, which cache theirs lazily.
        return GsonFactory.INSTANCE.serializer(SimConnectionStatus.class).deserialize(json);
    }

    default String toJsonString() {
        // Uses the same per-call serializer as fromJson, so text written here can be read back
        // there.
        return GsonFactory.INSTANCE.serializer(SimConnectionStatus.class).serialize(this);
    }

    /** No SIM known: unknown subscription and network preference, empty names and codes. */
    SimConnectionStatus Unknown = new SimConnectionStatus() {
        public SubscriptionType getSubscriptionType() { return SubscriptionType.Unknown; }
        // Empty strings rather than null, so callers can read every field of Unknown without null
        // checks.
        public String getSimOperatorName() { return ""; }
        public String getSimOperator() { return ""; }
        public String getSimCountryIso() { return ""; }
        public String getNetworkOperatorName() { return ""; }
        public String getNetworkOperator() { return ""; }
        public String getNetworkCountryIso() { return ""; }
        public String getLatestNetworkCountryIso() { return ""; }
        public NetworkPreference getPreferredNetwork() { return NetworkPreference.Unknown; }
    };
}
