/*
 * Small helpers that the cell converters share. clazz and classType return the runtime class. type
 * walks the CellType values in declaration order, skips UNKNOWN and returns the first one whose
 * signal class the data is an instance of, falling back to UNKNOWN. isUnknown is an identity check
 * against the Unknown instance.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.CellConnectionInfo
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.CellType
import com.zalrobex.weplansdk.NeighbourIdentity
import com.zalrobex.weplansdk.NeighbourSignal

/** The class the cell converters write an identity or signal as (its converter covers it). */
internal val CellIdentity.clazz: Class<*> get() = javaClass
internal val CellData.clazz: Class<*> get() = javaClass
internal fun NeighbourIdentity.classType(): Class<*> = javaClass
internal fun NeighbourSignal.classType(): Class<*> = javaClass

/** The technology of a signal, by the signal interface it implements. */
internal val CellData.type: CellType
    get() = CellType.values().firstOrNull { it != CellType.UNKNOWN && it.classes.signalClass.isInstance(this) } ?: CellType.UNKNOWN

/** Whether no connection was read for the cell. */
internal fun CellConnectionInfo.isUnknown(): Boolean = this === CellConnectionInfo.Unknown
