/*
 * The CDMA fields a cell identity adds.
 */
package com.zalrobex.weplansdk

interface CdmaCellIdentity : CellIdentity {
    val basestationId: Int
    val latitude: Int
    val longitude: Int
    val networkId: Int
    val systemId: Int
}
