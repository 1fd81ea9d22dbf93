/*
 * Maps the platform's int subscription-type codes to enum values, and getValue turns an enum value
 * back into its code.
 */
package com.zalrobex.weplansdk;

/** A subscription's kind, by the values of SubscriptionManager.SUBSCRIPTION_TYPE_*. */
public enum SubscriptionType {
    Unknown(-1), LocalSim(0), RemoteSim(1);

    private final int value;

    SubscriptionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans every value in order, so an unmatched code such as 5 gives Unknown rather than null or
     * an exception.
     */
    public static SubscriptionType get(int value) {
        for (SubscriptionType type : values()) {
            if (type.value == value) return type;
        }
        return Unknown;
    }
}
