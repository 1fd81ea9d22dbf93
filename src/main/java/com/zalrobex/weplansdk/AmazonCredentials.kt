/*
 * Upload credentials as a key, a secret and an expiry date, with a default that holds none.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** Access key, secret and expiry of the credentials the SDK uploads with. */
interface AmazonCredentials {
    val key: String
    val secret: String
    val expireDate: WeplanDate
}

object CredentialsDefaults {
    /** No credentials: empty key and secret, expired since epoch. */
    object DefaultCredentialsOld : AmazonCredentials {
        override val key: String = ""
        override val secret: String = ""
        /**
         * Set at epoch zero, which lies before any current clock reading.
         */
        override val expireDate: WeplanDate = WeplanDate(0L)
    }
}
