package app.background

import xd.C_2
import xd.D_2
import xd.E_2
import xd.x_2

/**
 * Each probe runs once, on the first read of value.
 */
val isBufferClassAvailable = lazy(BufferClassProbe)

val isBufferFactoryAvailable = lazy(BufferFactoryProbe)

fun String.toContentType(): x_2 = HttpBodies.parseContentType(this)

infix fun String.bufferOf(contentType: x_2?): C_2 = HttpBodies.createBody(contentType, this)

fun D_2.toBuffer(): E_2 = HttpBodies.bodyOf(this)

/**
 * A new empty body with no content type on each read.
 */
val bufferFromPool: C_2 get() = "".bufferOf(null)
