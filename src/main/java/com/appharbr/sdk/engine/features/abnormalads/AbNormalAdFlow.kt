package com.appharbr.sdk.engine.features.abnormalads

import com.appharbr.sdk.engine.adformat.AdFormat
import p.haeg.adapter.ResourceReleasable

/**
 * The abnormal-ad feature of one ad. The store it reports to (AbNormalAdManager with its DAO and
 * aggregates) is not part of this build, so no format gets an active feature.
 */
class AbNormalAdFlow(private val adFormat: AdFormat) {
    fun create(): ResourceReleasable? = null
}
