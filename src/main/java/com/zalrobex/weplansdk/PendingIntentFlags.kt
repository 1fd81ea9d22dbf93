/*
 * Builds the flags for the SDK's pending intents. The version check is needed because
 * FLAG_IMMUTABLE exists only from API 23 (M), so earlier devices get FLAG_UPDATE_CURRENT alone.
 */
package com.zalrobex.weplansdk

import android.app.PendingIntent
import android.content.Context
import android.os.Build

/** The flags the SDK's pending intents are made with: updated in place, immutable where the platform has it. */
object PendingIntentFlags {
    fun getFlags(context: Context): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else PendingIntent.FLAG_UPDATE_CURRENT
}
