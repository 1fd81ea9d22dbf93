/*
 * Gives the network and SIM facts of a sync: NCI, network and SIM operators, MCC and MNC, the two
 * coverage access codes and the preferred network type.
 */
package com.zalrobex.weplansdk;

/** The network and SIM a sync is sent over. */
public interface SyncNetworkInfo {
    long getNci();

    String getOperator();

    String getOperatorName();

    String getSimCountryIso();

    String getSimOperator();

    String getSimOperatorName();

    int getMcc();

    int getMnc();

    int getNetworkCoverageAccess();

    int getCellCoverageAccess();

    NetworkPreference getPreferredNetwork();
}
