/*
 * Plain holder for an IP location answer, filled field by field.
 */
package com.bradania.android.sdk.Public.Model;

/**
 * IP-based location answer: coordinates and country code.
 */
public class UserLocation {
    public double lat;
    public double lon;
    public String countryCode;
}
