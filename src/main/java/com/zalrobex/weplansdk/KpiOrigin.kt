/*
 * Maps stored test origin codes; from falls back to Unknown for unlisted codes.
 */
package com.zalrobex.weplansdk

/** Who asked for a test (web, video, speed test), stored by its code. */
enum class KpiOrigin(val code: Int) {
    Unknown(-1);

    companion object {
        fun from(code: Int): KpiOrigin = values().firstOrNull { it.code == code } ?: Unknown
    }
}
