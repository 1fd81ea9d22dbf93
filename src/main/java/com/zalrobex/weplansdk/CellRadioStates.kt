package com.zalrobex.weplansdk

/** The data roaming state of the serving network, stored by its code. */
enum class RoamingState(val value: Int) { Unknown(-1) }

/** The 5G NR state of the serving cell, stored by its code. */
enum class NrState(val value: Int) { None(0) }

/** The 5G NR frequency range of the serving cell, stored by its code. */
enum class NrFrequencyRange(val value: Int) { Unknown(-1) }

/** The duplex mode of the serving cell, stored by its code. */
enum class DuplexMode(val value: Int) { Unknown(-1) }
