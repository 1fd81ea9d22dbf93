/*
 * Only a namespace for Listener, the two answers a prompt screen reports.
 */
package privacy

/** The app's privacy prompt. */
object PrivacyPrompt {
    /** The screen that shows the prompt, told of the user's answer. */
    interface Listener {
        fun onPrivacyAccepted()
        fun onPrivacySettingsRequested()
    }
}
