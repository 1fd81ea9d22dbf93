package app.background

import xd.z

/**
 * True when z() returns; any Throwable gives false.
 */
val BufferClassProbe: () -> Boolean = { runCatching { z() }.isSuccess }
