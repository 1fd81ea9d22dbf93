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
}
