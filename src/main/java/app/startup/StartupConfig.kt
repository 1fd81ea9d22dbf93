/*
 * Holds a fixed list of supported codename values, while shouldEnable always returns null and both
 * lifecycle hooks do nothing.
 */
package app.startup

import android.app.Application

object StartupConfig {
    @JvmField
    val SUPPORTED_CODENAMES: List<Int> = listOf(1, 8, 10)

    fun supportedCodenames(): List<Int> = SUPPORTED_CODENAMES

    fun shouldEnable(application: Application): Boolean? {
        return null
    }

    fun onApplicationCreated(application: Application) {
    }

    fun onConfigChanged(application: Application, enabled: Boolean) {
    }
}
