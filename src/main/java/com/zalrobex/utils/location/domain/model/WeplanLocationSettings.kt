package com.zalrobex.utils.location.domain.model

/** How locations are asked for and accepted. */
interface WeplanLocationSettings {
    val maxElapsedTime: Long

    object Default : WeplanLocationSettings {
        /** No limit value is known (0). */
        override val maxElapsedTime: Long = 0L
    }
}
