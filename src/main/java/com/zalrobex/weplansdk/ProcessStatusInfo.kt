package com.zalrobex.weplansdk

interface ProcessStatusInfo {
    val appImportance: Importance
    val sdkImportance: Importance
}
