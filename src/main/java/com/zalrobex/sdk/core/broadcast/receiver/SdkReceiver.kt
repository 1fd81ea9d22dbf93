/*
 * The two calls do not depend on each other: notifySdkEnabled launches whatever work mode
 * SdkAccessor reports, and syncSdkWorkMode writes WorkMode.getCurrent through HostReceiver.update
 * for that receiver to read back.
 */
package com.zalrobex.sdk.core.broadcast.receiver

import android.content.Context
import com.zalrobex.weplansdk.SdkAccessor
import com.zalrobex.weplansdk.WorkMode

/** Tells the SDK's side of the process that the SDK is enabled, and keeps the host's record of its work mode. */
object SdkReceiver {

    /** Starts the current work mode again. */
    fun notifySdkEnabled(context: Context) {
        SdkAccessor.get(context).getWorkMode().launch()
    }

    /** Records the current work mode for the host, which starts it again after an update. */
    fun syncSdkWorkMode(context: Context) {
        HostReceiver.update(context, WorkMode.getCurrent())
    }
}
