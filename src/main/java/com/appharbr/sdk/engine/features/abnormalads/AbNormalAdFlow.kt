/*
 * Holds an ad's format and yields no resource: create always returns null, so every caller must
 * handle null.
 */
package com.appharbr.sdk.engine.features.abnormalads

import com.appharbr.sdk.engine.adformat.AdFormat
import p.haeg.adapter.ResourceReleasable

/**
 * The abnormal-ad feature of one ad. The part that would watch an ad and record it in
 * AbNormalAdManager is in no file, so no format gets an active feature.
 */
class AbNormalAdFlow(private val adFormat: AdFormat) {
    fun create(): ResourceReleasable? = null
}
