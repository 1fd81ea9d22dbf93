/*
 * Builds a device identifier list holding the uppercase MD5 hex of the Android ID. loadDevices
 * checks the permission first, then caches the result in devices using double-checked locking on
 * the object. getDeviceList and getHashedAndroidId do the work of reading the ID and hashing it.
 */
package device.identity

import android.app.Application
import android.content.Context
import android.provider.Settings
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object DeviceIds {

    lateinit var devices: List<String>

    fun loadDevices(application: Application): List<String> {
        // The permission is checked on every call, before the cache, so a denied permission
        // returns an empty list even after devices has been set.
        if (!DevicePermissions.isGranted(application)) {
            return emptyList()
        }

        if (::devices.isInitialized) {
            return devices
        }

        synchronized(this) {

            // This is re-checked inside the lock because another thread may have assigned devices
            // between the unlocked check and taking the lock.
            if (!::devices.isInitialized) {
                devices = getDeviceList(application)
            }

            return devices
        }
    }

    fun getDeviceList(context: Context): List<String> {
        // A null resolver or Android ID gives an empty list rather than a list containing null.
        return getHashedAndroidId(context)?.let {
            listOf(it)
        } ?: emptyList()
    }

    fun getHashedAndroidId(context: Context): String? {

        return context.contentResolver?.let {

            val androidId = Settings.Secure.getString(it, Settings.Secure.ANDROID_ID)

            androidId?.let { id ->
                md5(id)
            }

        }

    }

    // Retries up to three times if the MD5 algorithm is unavailable
    fun md5(text: String): String? {
        for (i in 0..2) {
            try {

                val digest = MessageDigest.getInstance("MD5").run {
                    update(text.toByteArray())
                    digest()
                }

                // BigInteger(1, …) reads the digest as a positive number, and %032X zero-pads it
                // to 32 hex digits, so digests with leading zero bytes keep their full width.
                return String.format("%032X", BigInteger(1, digest))

            } catch (ignored: NoSuchAlgorithmException) {


            } catch (e: ArithmeticException) {
                e.printStackTrace()
                return null
            }
        }

        // This is reached only after all three attempts threw NoSuchAlgorithmException.
        RuntimeException("Unable to calculate MD5").printStackTrace()
        return null
    }

}
