/*
 * Holds one required JSON reflection id and two optional object ids that default to null.
 */
package p.haeg.adapter

data class AdmobGamNativeAdReflectionIds @JvmOverloads constructor(
    val jsonReflectionId: AdCidType,

    val objectReflectionId: AdCidType? = null,

    val customObjectReflectionId: AdCidType? = null
)
