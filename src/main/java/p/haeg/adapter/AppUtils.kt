/*
 * Small shared helpers for coroutine error handling, WebView cookie support, Base64 checks, simple
 * statistics, dotted version comparison and store links. Each function is independent and keeps no
 * state.
 */
package p.haeg.adapter

import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.math.min
import kotlin.math.sqrt

object AppUtils {
    /**
     * Both the context and the throwable are ignored, so any coroutine failure routed to this
     * handler is dropped without a trace.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    /**
     * Yields true when CookieManager.getInstance() completes without throwing, and false when it
     * throws.
     */
    fun isCookieManagerAvailable(): Boolean = runCatching {
        CookieManager.getInstance() != null
    }.isSuccess

    fun isBase64(text: String?): Boolean {
        // Null yields false, and so does the empty string, because the final group of the pattern
        // needs at least one block of four characters.
        return text != null && text.length % 4 == 0 &&
                text.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$".toRegex())
    }

    // Population standard deviation: square root of the mean squared deviation from the mean
    fun standardDeviation(listOfNumbers: List<Long>): Long {
        if (listOfNumbers.isEmpty()) return 0
        val mean = listOfNumbers.sum().toDouble() / listOfNumbers.size
        val sumOfSquaredDeviations = listOfNumbers.sumOf { (it.toDouble() - mean) * (it.toDouble() - mean) }
        // Example: for [2, 4, 4, 4, 5, 5, 7, 9] the mean is 5, the squared deviations sum to 32,
        // and 32 / 8 = 4, so the result is 2; fractional results are truncated toward zero by
        // toLong().
        return sqrt(sumOfSquaredDeviations / listOfNumbers.size).toLong()
    }

    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        if (firstVersion == secondVersion) return 0
        val firstParts = firstVersion.split(".")
        val secondParts = secondVersion.split(".")
        val minSize = min(firstParts.size, secondParts.size)

        for (i in 0 until minSize) {
            // Any part that is not a plain integer makes toInt() throw NumberFormatException,
            // which is not caught here.
            val firstPart = firstParts[i].toInt()
            val secondPart = secondParts[i].toInt()
            when {
                firstPart > secondPart -> return 1
                firstPart < secondPart -> return -1
            }
        }

        // With equal common parts, the version with more parts ranks higher: "1.2" against "1.2.0"
        // returns -1, because its part count is 2 against 3.
        return when {
            firstParts.size > secondParts.size -> 1
            firstParts.size < secondParts.size -> -1
            else -> 0
        }
    }

    @JvmStatic
    fun toSingletonList(strData: String): List<String> {
        return listOf(strData)
    }

    fun playStoreUrl(packageName: String?): String {
        return "https://play.google.com/store/apps/details?id=$packageName"
    }
}
