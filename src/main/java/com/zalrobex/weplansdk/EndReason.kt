/*
 * Maps video test end codes; unlisted ones, such as 6, give Unknown.
 */
package com.zalrobex.weplansdk

/** Why a video test ended. */
enum class EndReason(val value: Int) {
    Unknown(0), Completed(1), Timeout(2), Error(3), Cancelled(4), BufferLoaded(5);

    companion object {
        fun fromValue(value: Int): EndReason = values().firstOrNull { it.value == value } ?: Unknown
    }
}
