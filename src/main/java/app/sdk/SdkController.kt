/*
 * A two-call contract with no state of its own. Implementers decide what applying the state means.
 */
package app.sdk

/** A part of the app that the SDK's state is applied to. */
interface SdkController {
    fun applyState()
    fun isActive(): Boolean
}
