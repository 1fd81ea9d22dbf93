/*
 * Disables the Weplan SDK in applyState, while isActive only checks whether this is the SDK's
 * process.
 */
package app.sdk

import android.app.Application

import com.zalrobex.weplansdk.WeplanSdk

class SdkProcessController(private val application: Application) : SdkController {

    override fun applyState() {
        WeplanSdk.disable(application)
    }

    override fun isActive(): Boolean {
        return WeplanSdk.isSdkProcess(application)
    }
}
