/*
 * Analytics key names. Both enums map SdkWorkMode to the same string, sent once as an event
 * parameter and once as a user property.
 */
package com.zalrobex.weplansdk

/** Default event parameters the SDK adds to its analytics events. */
enum class DefaultParamKey(val key: String) {
    SdkWorkMode("sdk_work_mode")
}

/** User properties the SDK sets on its analytics. */
enum class UserPropertyKey(val key: String) {
    SdkWorkMode("sdk_work_mode")
}
