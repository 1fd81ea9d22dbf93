/*
 * Implementers supply four methods. unlock, isUnlocked and isFeatureActive are defaults that
 * forward to enableAutoStart and isAutoStartEnabled, so all of these names read one flag.
 */
package app.autostart

/**
 * The stored unlock flag of the app's features (the Pro purchase).
 */
interface AutoStartPolicy {
    fun enableAutoStart()

    fun isAutoStartEnabled(): Boolean

    fun applyVendorDefaults()

    fun lock()

    fun unlock() = enableAutoStart()

    fun isUnlocked(): Boolean = isAutoStartEnabled()

    fun isFeatureActive(): Boolean = isAutoStartEnabled()
}
