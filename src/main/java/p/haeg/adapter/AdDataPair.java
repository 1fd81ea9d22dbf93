/*
 * Holds an ad data converter and its ad controller together in two final fields set by the
 * constructor.
 */
package p.haeg.adapter;

public class AdDataPair {
    public final AdDataConverter adData;
    public final AdController adSettings;

    public AdDataPair(AdDataConverter adData, AdController adSettings) {
        this.adData = adData;
        this.adSettings = adSettings;
    }

    public AdDataConverter getAdData() {
        return adData;
    }

    public AdController getAdSettings() {
        return adSettings;
    }
}
