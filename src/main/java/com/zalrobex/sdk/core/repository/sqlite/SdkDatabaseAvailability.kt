/*
 * Reports whether the SDK may generate data, allowing it only when the host app is not a debug
 * build.
 */
package com.zalrobex.sdk.core.repository.sqlite

import android.content.Context
import androidx.annotation.Keep
import com.zalrobex.weplansdk.getSdkDependencies

@Keep
object SdkDatabaseAvailability {

    private fun Context.isAppHostInRelease(): Boolean = !getSdkDependencies().getAppHostInfo().isDebug()

    fun canGenerateData(context: Context): Boolean = context.isAppHostInRelease()
}
