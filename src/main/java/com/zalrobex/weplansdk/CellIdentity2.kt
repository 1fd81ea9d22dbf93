package com.zalrobex.weplansdk

/** The name some converters use for a cell's identity. */
typealias CellIdentity2 = CellIdentity
