/*
 * Runs at process start so that later components find the date utilities and the database helper
 * already set up.
 */
package com.zalrobex.weplansdk

import android.content.Context
import com.zalrobex.sdk.core.database.sdk.SdkDatabaseHelper
import com.zalrobex.utils.date.WeplanDateUtils

/** Sets up, first thing in the process, what the SDK's components read: the date utils and the SDK database helper. */
object SdkInitializer {
    fun initialize(context: Context) {
        WeplanDateUtils.init(context)
        // The returned instance is not kept; only the call's side effect is needed here.
        SdkDatabaseHelper.getInstance(context)
    }
}
