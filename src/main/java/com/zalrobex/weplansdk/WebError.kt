/*
 * Pairs an ErrorCode with an optional description; the nested Error enum maps named failures to
 * codes and holds only Undefined.
 */
package com.zalrobex.weplansdk

/** A web page test's failure. */
interface WebError {
    val code: ErrorCode
    val description: String?

    enum class Error(private val errorCode: ErrorCode) {
        Undefined(ErrorCode.Undefined);

        fun getCode(): ErrorCode = errorCode
    }
}
