/*
 * Writes the activity's simple class name to the crash log. runCatching drops any failure of the
 * log call, so the launch goes on.
 */
package startup

import android.app.Activity
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Notes each opening of the main screen in the crash reports' log. */
object LaunchTracker {
    fun onLaunch(activity: Activity) {
        runCatching { FirebaseCrashlytics.getInstance().log("${activity.javaClass.simpleName} launched") }
    }
}
