/*
 * Holds device and network details for one measurement. Callers fill it only through setters,
 * since it has no getters. Gson reads the private fields by reflection and writes each one under
 * the JSON key in its @SerializedName, such as "ProbeID" or "IPAddress".
 */
package com.bradania.android.sdk.a.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <b>EN:</b> Probe information about the test device during measurement.
 * <br>
 * <br>
 * Data about the test device like application version, operating system (platform), connection type, IP address, coordinates and geolocation accuracy etc.
 */
public class ProbeInfo {
    @Expose
    @SerializedName("CityName")
    private String cityName;
    @Expose
    @SerializedName("ConnectionType")
    private String connectionType;
    @Expose
    @SerializedName("GeolocationAccuracy")
    private Integer geolocationAccuracy;
    /**
     * A float has a 24-bit mantissa, so the stored coordinate is rounded. A value between 32 and
     * 64 degrees keeps steps of 2^-18, about 0.0000038 degrees. A value between 128 and 180
     * degrees keeps steps of 2^-16, about 0.000015 degrees.
     */
    @Expose
    @SerializedName("Longitude")
    private Float longitude;
    @Expose
    @SerializedName("Latitude")
    private Float latitude;
    @Expose
    @SerializedName("CountryCode")
    private String countryCode;
    @Expose
    @SerializedName("DNSResolver")
    private String dnsResolver;
    @Expose
    @SerializedName("IPAddress")
    private String ipAddress;
    @Expose
    @SerializedName("Platform")
    private String platform;
    @Expose
    @SerializedName("ProbeID")
    private String probeId;
    @Expose
    @SerializedName("Version")
    private String version;

    /**
     * Gives Gson and callers an empty instance in which every field is null until its setter runs.
     */
    public ProbeInfo() {

    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public void setGeolocationAccuracy(Integer geolocationAccuracy) {
        this.geolocationAccuracy = geolocationAccuracy;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDnsResolver(String dnsResolver) {
        this.dnsResolver = dnsResolver;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProbeId(String probeId) {
        this.probeId = probeId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
