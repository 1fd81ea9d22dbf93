/*
 * Returns the shared AdjustWrapperImpl singleton behind the AdjustWrapper interface.
 */
package com.tordato.adjust

object AdjustWrapperFactory {
    fun provide(): AdjustWrapper =
        AdjustWrapperImpl
}
