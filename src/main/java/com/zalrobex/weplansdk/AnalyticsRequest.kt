/*
 * Describes one analytics upload: the app instance it comes from, an optional user id, the user
 * properties and events it carries, and whether ads must stay non-personalized.
 */
package com.zalrobex.weplansdk

/** A batch of analytics events sent for one app instance, with its user and user properties. */
interface AnalyticsRequest {
    val appInstanceId: String
    val userId: String?
    val userProperties: List<UserProperty>
    val events: List<AnalyticsEvent>
    val nonPersonalizedAds: Boolean

    /** A user property sent as {"name": {"value": value}}. */
    interface UserProperty {
        val name: String
        val value: String
    }
}
