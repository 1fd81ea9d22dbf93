/*
 * Both flags return the constant false, so settings code that checks either one always takes the
 * full-app path.
 */
package config

/**
 * Build switches of the settings screen. This build is the full app, which sells Pro through
 * billing (not the lite build, and not an upgrade screen without billing).
 */
object FeatureFlags {
    fun isLiteBuild(): Boolean = false

    fun isUpgradeScreenOnly(): Boolean = false
}
