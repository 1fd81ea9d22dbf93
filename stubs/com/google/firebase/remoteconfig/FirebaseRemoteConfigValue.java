// Stand-in for Firebase Remote Config's value (firebase-config is not served): a string with its source.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    public String asString() {
        return value;
    }

    public long asLong() {
        return value.isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    public double asDouble() {
        return value.isEmpty() ? 0.0 : Double.parseDouble(value.trim());
    }

    /**
     * Only "true" or "1" is true here, while Firebase also takes "yes", "on" and others.
     */
    public boolean asBoolean() {
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }
}
