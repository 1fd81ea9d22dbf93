package com.tappx.ads;

import java.util.Locale;

/**
 * Enum defining the possible ad formats supported by the SDK.
 */
public enum AdFormat2 {
    /**
     * Inline ads.
     */
    INLINE,

    /**
     * Interstitial ads.
     */
    INTERSTITIAL;

    /**
     * Get full lower name of the enum
     * @return full name of the enum in lower case
     */
    public String toLowerName() {
        // Locale.US keeps the result fixed on devices with a Turkish default locale, where "I"
        // would lowercase to a dotless i.
        return this.toString().toLowerCase(Locale.US);
    }
}
