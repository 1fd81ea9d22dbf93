/*
 * Base for SDK adapters that reports whether an adapter key fits the version ranges configured for
 * its SDK. The first getKey call resolves the key through the subclass and, as a side effect, runs
 * applyVersions with it. applyVersions fills sdkVersion, adapterVersion and adapterStatus. Until
 * then the getters return empty strings and VERSION_MISMATCH.
 */
package p.haeg.adapter

import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.google.gson.GsonBuilder

abstract class SdkAdapterBase {

    /**
     * lazy makes resolveKey and applyVersions run once per instance, on the first getKey call.
     */
    private val lazyKey = lazy {
        resolveKey().also { applyVersions(it) }
    }

    private var adapterStatus = AdapterStatus.VERSION_MISMATCH

    private var sdkVersion = ""
    private var adapterVersion = ""

    fun getAdapterStatus(): AdapterStatus = adapterStatus

    fun getSdkVersion(): String = sdkVersion

    fun getAdVersion(): String = adapterVersion

    abstract fun getSdk(): AdSdk

    fun getKey(): String = lazyKey.value

    protected abstract fun resolveKey(): String

    open fun isReady(): Boolean = AdapterVersionManager.isAdapterEnabled(getSdk()) && shouldWaitForVerification()

    private fun applyVersions(key: String) {
        val adapters = AdapterVersionManager.getAdapterConfigArray(getSdk()) ?: return

        val gson = GsonBuilder().create()
        val adapterList: ArrayList<Map<String, String>> =
            gson.fromJson(adapters.toString(), ArrayList<Map<String, String>>().javaClass)

        // Sorts entries by ad_ver with compareVersions, a missing value counting as "0", so the
        // first and last entries hold the ends of the range.
        val filteredList = adapterList.sortedWith { oldVersion, newVersion ->
            val currentPrivacyShieldVer = oldVersion["ad_ver"] ?: "0"
            val newPrivacyShieldVer = newVersion["ad_ver"] ?: "0"
            AppUtils.compareVersions(currentPrivacyShieldVer, newPrivacyShieldVer)
        }

        if(filteredList.isEmpty()) return

        sdkVersion = buildVersionRange(filteredList, "sdk_ver")

        // Keeps entries whose sdk_ver is at most 2.19.3 by compareVersions; for example, sdk_ver
        // 2.20.0 is dropped and 2.19.3 is kept.
        val filteredByPrivacyShield = filteredList.filter {
            val currentPrivacyShieldVer = it["sdk_ver"] ?: "0"
            val newPrivacyShieldVer = "2.19.3"
            AppUtils.compareVersions(newPrivacyShieldVer, currentPrivacyShieldVer) >= 0
        }

        // Returning here keeps sdkVersion but leaves adapterVersion empty and the status at
        // VERSION_MISMATCH.
        if(filteredByPrivacyShield.isEmpty()) return

        val lowest = filteredByPrivacyShield.first()["ad_ver"]
        val highest = filteredByPrivacyShield.last()["ad_ver"]
        adapterVersion = "$lowest - $highest"

        // The key matches only inside lowest..highest, inclusive; for example, with the range 1.2
        // - 1.8, key 1.5 gives COMPLETE and key 1.9 gives VERSION_MISMATCH.
        val isAhead = AppUtils.compareVersions(key, lowest ?: "0") >= 0
        val isBehind = AppUtils.compareVersions(key, highest ?: "0") <= 0
        adapterStatus = if (isAhead && isBehind) AdapterStatus.COMPLETE else AdapterStatus.VERSION_MISMATCH
    }

    abstract fun shouldWaitForVerification(): Boolean

    /** What the publisher should do about a mismatching adapter. */
    fun getUsageInstructions(): String =
        "Use a ${getSdk().displayName} adapter version in the range ${getAdVersion()}"


    companion object {
        private fun buildVersionRange(
            sortedList: List<Map<String, Any?>>, key: String,
        ): String {
            // Joins the values under key in the first and last entries, for example "1.0 - 2.3";
            // the list must be non-empty, because first() throws otherwise.
            return "${sortedList.first()[key]} - ${sortedList.last()[key]}"
        }
    }


}
