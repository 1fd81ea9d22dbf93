package com.zalrobex.weplansdk

/** A sampling window opening or closing. */
enum class SamplingEvent { Start, End }
