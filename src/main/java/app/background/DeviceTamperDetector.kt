/*
 * Decides whether a failure counts as tampering. Root signs are checked first, then the ignore
 * hook, then the TruthError type. Anything left is passed to the PendingTarget checker.
 */
package app.background

import android.os.Build
import de.geo.truth.TruthError
import java.io.File

class DeviceTamperDetector : TaskRunner {
    private val checker: PendingTarget = PendingTarget()

    fun isEmulator(): Boolean {
        val product = Build.PRODUCT ?: return false
        val hardware = Build.HARDWARE ?: return false
        // Matches common emulator build names; a null PRODUCT or HARDWARE counts as a real device.
        return product.contains("sdk") || hardware.contains("goldfish") || hardware.contains("ranchu")
    }

    override fun isTamperingError(throwable: Throwable): Boolean {
        // A rooted device makes every throwable count as tampering, whatever its type.
        if (isRooted()) {
            return true
        }

        if (isIgnoredError(throwable)) {
            return true
        }

        if (throwable is TruthError) {
            return true
        }

        return checker.check(throwable)
    }

    fun isRooted(): Boolean {
        // An exception thrown inside the probe gives null, so a failed probe reads as not rooted.
        return runCatching(
            block = {
                val emulator = isEmulator()
                // Test-key builds and the su binary only count outside an emulator.
                val hasTestKeys = !emulator && Build.TAGS?.contains("test-keys") == true
                hasTestKeys ||
                    File("/system/app/Superuser.apk").exists() ||
                    (!emulator && File("/system/xbin/su").exists())
            }
        ).getOrNull() == true
    }

    fun isIgnoredError(throwable: Throwable): Boolean {
        return false
    }
}
