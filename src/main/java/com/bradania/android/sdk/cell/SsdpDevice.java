/*
 * Parses one SSDP answer into its headers at construction and later reads device details from a
 * description that is set afterwards. Address and the four headers are fixed once the object is
 * made. The description is the only mutable state, so the name, model and manufacturer getters
 * return null until setDescription has supplied XML text.
 */
package com.bradania.android.sdk.cell;

import java.util.Locale;

/**
 * A device that answered an SSDP search: its address, the LOCATION, SERVER, USN and ST headers of
 * the answer, and the description document fetched from LOCATION.
 */
public class SsdpDevice {
    private final String address;
    private final String location;
    private final String server;
    private final String usn;
    private final String deviceType;
    private String description;

    public SsdpDevice(String address, String response) {
        this.address = address;
        this.location = header(response, "LOCATION");
        this.server = header(response, "SERVER");
        this.usn = header(response, "USN");
        this.deviceType = header(response, "ST");
    }

    /**
     * Compares the text before the first colon, trimmed and upper-cased with Locale.US, so name
     * must be passed in upper case; the first matching line wins and response must not be null.
     * Example: the line "st : upnp:rootdevice" yields "upnp:rootdevice", since only the first
     * colon splits it. A status line has no colon and is skipped.
     */
    private static String header(String response, String name) {
        for (String line : response.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.US).equals(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }

    public String getAddress() {
        return address;
    }

    public String getLocation() {
        return location;
    }

    public String getServer() {
        return server;
    }

    public String getUsn() {
        return usn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFriendlyName() {
        return element("friendlyName");
    }

    public String getModelName() {
        return element("modelName");
    }

    public String getModelNumber() {
        return element("modelNumber");
    }

    public String getManufacturer() {
        return element("manufacturer");
    }

    /** Text of the first element of that name in the description, or null. */
    private String element(String name) {
        if (description == null) {
            return null;
        }
        int start = description.indexOf("<" + name + ">");
        int end = description.indexOf("</" + name + ">");
        if (start < 0 || end < start) {
            return null;
        }
        // The offset skips the opening tag: for "modelName", start + 9 + 2 lands just past
        // "<modelName>". Tags that carry attributes or a namespace prefix are not found and give
        // null.
        return description.substring(start + name.length() + 2, end).trim();
    }
}
