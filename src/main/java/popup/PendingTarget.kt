/*
 * Wraps the request mode as a plain string, kept exactly as given, with no check against the modes
 * PendingTargetParser lists.
 */
package popup

/**
 * The location prompt settings of remote config (SHOW_LOCATION_POPUP_SETTINGS): when the app asks
 * for the location permission.
 */
class PendingTarget(private val requestMode: String) {

    fun requestMode(): String = requestMode

    companion object {
        /** Without settings the app never asks on its own. */
        fun default(): PendingTarget = PendingTarget("never")
    }
}
