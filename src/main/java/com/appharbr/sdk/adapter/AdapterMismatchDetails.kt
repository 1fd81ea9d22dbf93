package com.appharbr.sdk.adapter

import com.appharbr.sdk.engine.AdSdk

/**
 * One ad network whose integrated adapter version does not match what the engine supports.
 */
data class AdapterMismatchDetails(
    val networkSDK: AdSdk,
    val minSupported: String,
    val curSupported: String,
    val addUsageInstructions: String,
)
