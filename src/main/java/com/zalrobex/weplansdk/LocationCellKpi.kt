package com.zalrobex.weplansdk

/** A stored location and cell reading. */
interface LocationCellKpi : Kpi
