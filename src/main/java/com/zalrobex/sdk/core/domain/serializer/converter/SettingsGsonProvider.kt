/*
 * Builds a Gson through GsonFactory, given the WebAnalysisSettings class, whenever invoked, so it
 * can serve as a lazy initializer.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.WebAnalysisSettings
import com.google.gson.Gson

internal object SettingsGsonProvider : () -> Gson {
    override fun invoke(): Gson = GsonFactory.create(listOf(WebAnalysisSettings::class.java))
}
