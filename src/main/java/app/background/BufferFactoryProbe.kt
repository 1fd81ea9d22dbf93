package app.background

/**
 * True when building an empty body through bufferFromPool throws nothing.
 */
val BufferFactoryProbe: () -> Boolean = { runCatching(::bufferFromPool).isSuccess }
