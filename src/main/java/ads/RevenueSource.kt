/*
 * Three ad formats tag each paid event; AdmobNetwork reports its banners as BANNER.
 */
package ads

/**
 * The kind of ad a paid event came from.
 */
enum class RevenueSource {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
