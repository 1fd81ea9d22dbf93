package app.background

import okio.Buffer

/**
 * True when Buffer() returns; any Throwable gives false.
 */
val BufferClassProbe: () -> Boolean = { runCatching { Buffer() }.isSuccess }
