/*
 * Each check compares Build.VERSION.SDK_INT with a platform version code, so its answer stays
 * fixed for the life of the process. @JvmStatic lets Java call them without INSTANCE.
 */
package app.background

import android.os.Build

/**
 * Platform level checks of the location SDK.
 */
object BuildChecks {
    /**
     * JELLY_BEAN_MR2 is API 18.
     */
    @JvmStatic
    fun isAtLeastJellyBeanMr2(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2

    /**
     * LOLLIPOP is API 21; isLocationFeatureSupported reuses this check.
     */
    @JvmStatic
    fun isAtLeastL(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /**
     * Below L the SDK cannot read network capabilities, so its location feature stays off.
     */
    @JvmStatic
    fun isLocationFeatureSupported(): Boolean = isAtLeastL()

    @JvmStatic
    fun isAtLeastM(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun isAtLeastN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    @JvmStatic
    fun isAtLeastS(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    /**
     * The platform's one-shot getCurrentLocation exists from API 30.
     */
    @JvmStatic
    fun isRequestCurrentLocationSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * The same API 30 test as isRequestCurrentLocationSupported.
     */
    @JvmStatic
    fun isCurrentLocationSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * TIRAMISU is API 33.
     */
    @JvmStatic
    fun isAtLeastTiramisu(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
