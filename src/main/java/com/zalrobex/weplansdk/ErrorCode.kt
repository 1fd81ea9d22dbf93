/*
 * Maps web test failure codes, keyed by code rather than value; unlisted codes such as 0 give
 * Undefined.
 */
package com.zalrobex.weplansdk

/** The failure code of a web page test. */
enum class ErrorCode(val code: Int) {
    Undefined(-1), Timeout(1), NetworkError(2), HttpError(3), SslError(4);

    companion object {
        fun from(value: Int): ErrorCode = values().firstOrNull { it.code == value } ?: Undefined
    }
}
