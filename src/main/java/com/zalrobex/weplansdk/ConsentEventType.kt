/*
 * The consent form events the host app reports: shown and allowed.
 */
package com.zalrobex.weplansdk

/** What the user did with the host app's consent form. */
enum class ConsentEventType {
    UserConsentShow, UserConsentAllow
}
