/*
 * Helpers for Chartboost content: they decode a payload by its declared type and check whether the
 * installed SDK version compares above a fixed version.
 */
package p.haeg.adapter

import android.util.Base64
import com.chartboost.sdk.Chartboost
import java.nio.charset.StandardCharsets

object ChartboostUtils {

    /**
     * Only "base64" is decoded, and an empty type returns the content unchanged. Any other type,
     * null included, gives null.
     */
    fun decodeContent(contentType: String?, content: String): String? = when (contentType) {
        "base64" -> decodeBase64(content)
        "" -> content
        else -> null
    }

    fun decodeBase64(base64: String?): String {
        val bytes = Base64.decode(base64, Base64.DEFAULT)
        return String(bytes, StandardCharsets.UTF_8)
    }

    fun isVersionSupported(): Boolean {
        val version = Chartboost.getSDKVersion()
        return AppUtils.compareVersions(version, "9.4.1") > 0
    }

}
