/*
 * Bundle of sync timing, batching and location parameters, storable as a StoredValue. The
 * secondary constructor fills each null argument from a default. createDefault builds the same
 * values with the time arithmetic spelled out. Both stamp timestampMs with the current time unless
 * a value is given.
 */
package app.background

data class SyncSettings(
    val maxAge: Long,
    val retentionMs: Long,
    val intervalMs: Long,
    val timeoutMs: Long,
    val backoffMs: Long,
    val minDelayMs: Long,
    val retryMs: Long,
    val batchSize: Int,
    val distanceMeters: Float,
    val fastIntervalMs: Long,
    val timestampMs: Long,
    val enabled: Boolean,
    val graceMs: Long,
    val verbose: Boolean
) : StoredValue {
    // Missing values fall back to the defaults.
    constructor(
        maxAge: Long?,
        retentionMs: Long?,
        intervalMs: Long?,
        timeoutMs: Long?,
        backoffMs: Long?,
        minDelayMs: Long?,
        retryMs: Long?,
        batchSize: Int?,
        distanceMeters: Float?,
        fastIntervalMs: Long?,
        timestampMs: Long?,
        enabled: Boolean?,
        graceMs: Long?,
        verbose: Boolean?
    ) : this(
        maxAge ?: 21_600_000L,
        retentionMs ?: 259_200_000L,
        intervalMs ?: 3_600_000L,
        timeoutMs ?: 10_800_000L,
        backoffMs ?: 21_300_000L,
        minDelayMs ?: 180_000L,
        retryMs ?: 10_950_000L,
        batchSize ?: 102,
        distanceMeters ?: 1_000f,
        fastIntervalMs ?: 10_000L,
        timestampMs ?: System.currentTimeMillis(),
        enabled ?: false,
        graceMs ?: 30_000L,
        verbose ?: false
    )

    /**
     * Uses the supertype's toString in place of the generated data-class one that lists the
     * fields.
     */
    override fun toString(): String {
        return super.toString()
    }

    companion object {
        /**
         * Builds a fresh instance on every call, so timestampMs is the time of the call.
         */
        fun createDefault(): SyncSettings {
            // These match the nullable constructor's fallbacks: backoff is 5h55m = 21,300,000 ms,
            // and retry is 3h plus 150 s = 10,950,000 ms.
            return SyncSettings(
                maxAge = 6L * 60L * 60L * 1_000L,
                retentionMs = 3L * 24L * 60L * 60L * 1_000L,
                intervalMs = 60L * 60L * 1_000L,
                timeoutMs = 3L * 60L * 60L * 1_000L,
                backoffMs = 5L * 60L * 60L * 1_000L + 55L * 60L * 1_000L,
                minDelayMs = 3L * 60L * 1_000L,
                retryMs = 3L * 60L * 60L * 1_000L + 150L * 1_000L,
                batchSize = 102,
                distanceMeters = 1_000f,
                fastIntervalMs = 10_000L,
                timestampMs = System.currentTimeMillis(),
                enabled = false,
                graceMs = 30_000L,
                verbose = false
            )
        }
    }
}
