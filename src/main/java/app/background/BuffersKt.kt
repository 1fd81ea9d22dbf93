package app.background

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Each probe runs once, on the first read of value.
 */
val isBufferClassAvailable = lazy(BufferClassProbe)

val isBufferFactoryAvailable = lazy(BufferFactoryProbe)

fun String.toContentType(): MediaType = HttpKt.toMediaType(this)

infix fun String.bufferOf(contentType: MediaType?): RequestBody = HttpKt.createRequestBody(contentType, this)

fun Response.toBuffer(): ResponseBody = HttpKt.body(this)

/**
 * A new empty body with no content type on each read.
 */
val bufferFromPool: RequestBody get() = "".bufferOf(null)
