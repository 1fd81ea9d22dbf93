package app.application

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch

/**
 * Throws NameNotFoundException if the package manager cannot find this app's own package name.
 */
@Throws(PackageManager.NameNotFoundException::class)
fun queryPackageInfo(context: Context): PackageInfo {
    val pm: PackageManager = context.packageManager
    // From API 33 the int-flags overload is deprecated, so PackageInfoFlags is used there and the
    // old overload below it.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        pm.getPackageInfo(
            context.packageName,
            PackageManager.PackageInfoFlags.of(0)
        )!!
    } else {
        @Suppress("DEPRECATION")
        pm.getPackageInfo(context.packageName, 0)!!
    }
}

@Throws(PackageManager.NameNotFoundException::class)
fun requirePackageInfo(context: Context): PackageInfo = queryPackageInfo(context)

// Runs the task and reports any failure to Crashlytics instead of rethrowing it
fun runSafely(task: () -> Unit) {
    try { task() } catch (t: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(t)
    }
}

// Runs the task on the IO dispatcher, reporting any failure like runSafely
fun runInBackground(task: () -> Unit) {
    kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) { runSafely(task) }
}
