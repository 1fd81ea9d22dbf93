/*
 * Two constants name the SDK behind a configuration; they carry no data.
 */
package ads

/**
 * The ad SDK that serves an ad configuration.
 */
enum class AdSdk {
    ADMOB,
    HUAWEI
}
