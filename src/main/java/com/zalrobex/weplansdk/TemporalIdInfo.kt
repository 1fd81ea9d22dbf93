/*
 * Describes a stored temporal id and builds new 26-character ids from a date plus a secure random
 * source.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate
import java.security.SecureRandom

/** A temporal id, when it was made and the relation line plan it belongs to. */
interface TemporalIdInfo {
    val id: String
    val creationDate: WeplanDate
    val rlpId: String

    companion object {
        /**
         * A base-32 alphabet of 32 symbols, so each symbol encodes exactly 5 bits.
         */
        private const val CROCKFORD = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
        private val random = SecureRandom()

        /** A ULID for the date: 10 characters of its millis, then 16 random ones. */
        fun get(date: WeplanDate): String {
            val id = StringBuilder(26)
            // Shifts 45, 40 down to 0 take ten 5-bit groups, most significant first, so ids sort
            // by time; for example, millis 32 gives 0000000010.
            for (shift in 45 downTo 0 step 5) {
                id.append(CROCKFORD[((date.millis ushr shift) and 31).toInt()])
            }
            // Sixteen symbols of 5 random bits each add 80 bits after the time part.
            repeat(16) { id.append(CROCKFORD[random.nextInt(32)]) }
            return id.toString()
        }
    }
}
