/*
 * Exposes fixed BuildConfig values through one shared INSTANCE: the flavor as profile name, a
 * split country list, a looked-up default notification and three feature flags.
 */
package com.zalrobex.sdk.profile;

import kotlin.text.StringsKt;

import java.util.List;

public final class SdkPartnerProfile {

    public static final SdkPartnerProfile INSTANCE = new SdkPartnerProfile();

    private SdkPartnerProfile() {
    }

    public final String getProfileName() {
        return BuildConfig.FLAVOR;
    }

    public final List<String> getLimitedCountryIsoList() {
        // Splits on commas with case-sensitive matching; limit 0 means no limit. So "ES,FR" gives
        // [ES, FR], and spaces around items are kept.
        return StringsKt.split(BuildConfig.COUNTRY_ISO_LIST_LIMIT, new String[]{","}, false, 0);
    }

    public final PartnerNotification getDefaultNotification() {
        return PartnerNotification.Companion.get(BuildConfig.NOTIFICATION_TYPE);
    }

    public final boolean isLocationLessInitEnabled() {
        return BuildConfig.LOCATIONLESS_INIT;
    }

    public final boolean isAnonymousLocalModeEnabled() {
        return BuildConfig.ANONYMIZE_LOCAL;
    }

    public final boolean isCountryIsoListEnabled() {
        return BuildConfig.COUNTRY_ISO_LIST_ENABLED;
    }
}
