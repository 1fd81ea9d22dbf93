/*
 * WeplanSdk's Builder.enable calls onSdkError when a credential is blank and onSdkInit after it
 * saves the enabled state.
 */
package com.zalrobex.weplansdk

import com.zalrobex.weplansdk.init.WeplanSdkException

/** Told whether enabling the SDK worked. */
interface WeplanSdkCallback {
    fun onSdkError(sdkException: WeplanSdkException)
    fun onSdkInit()
}
