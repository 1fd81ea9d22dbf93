/*
 * Chooses which LocationHelper implementation to build from a type string, normally read from the
 * SDK config through ConfigManager. create resolves the configured type and passes it to
 * createByType, which maps it to a helper with SC_MAIN as the catch-all. createFallback offers an
 * alternative helper only when the configured type is passive.
 */
package com.bradania.android.sdk.location.helper;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.diagnostics.ConfigManager;

public class LocationHelperFactory {

    public static LocationHelper create(Context context) {
        return createByType(context, getLocationType(context));
    }

    public static LocationHelper createByType(Context context, String locationType) {
        EDebug.l("LocationHelperFactory:createByType: " + locationType);
        // The default label sits with SC_MAIN, so any unrecognised type yields the fused helper.
        switch (locationType) {
            case "SC_PASSIVE":
                return new PassiveLocationHelper(context);
            case "SC_OLD_LOCATION_MANAGER":
                return new OldLocationManagerHelper(context);
            default:
            case "SC_MAIN":
                return new FusedLocationHelper(context);
        }
    }

    public static LocationHelper createFallback(Context context) {
        String mainProvider = getLocationType(context);
        // Only SC_PASSIVE has a fallback, which is SC_MAIN; for any other type the two names match
        // and null is returned, meaning no fallback.
        String fallbackProvider = mainProvider.contentEquals("SC_PASSIVE") ?
                "SC_MAIN" :
                mainProvider;
        if (mainProvider.contentEquals(fallbackProvider)) {
            return null;
        }

        EDebug.l("LocationHelperFactory:createFallback: " + mainProvider + " -> " + fallbackProvider);
        return createByType(context, fallbackProvider);
    }

    @SuppressWarnings("ConstantConditions")
    public static String getLocationType(Context context) {
        // SC_MAIN is returned whenever the config, one of its nested parts or the type is missing,
        // or when reading the config throws.
        String locationType = "SC_MAIN";

        try {
            Config config = ConfigManager.getConfig(context, null);
            if (config != null
                    && config.getSettings() != null
                    && config.getSettings().getLocationHelper() != null
                    && config.getSettings().getLocationHelper().getType(context) != null) {
                locationType = config.getSettings().getLocationHelper().getType(context);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return locationType;
    }
}
