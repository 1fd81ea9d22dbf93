/*
 * Hands each caught throwable to Firebase Crashlytics as a non-fatal report, so the app keeps
 * running.
 */
package app.playback

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports caught playback failures to the crash log.
 */
object CrashReporter {
    fun logError(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
