/*
 * Single property giving the account id that stored rows carry.
 */
package com.zalrobex.weplansdk

/** The account id an account carries to a stored row. */
interface AccountExtra {
    val weplanAccountId: String
}
