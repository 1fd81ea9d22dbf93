package app.background

/**
 * Application-wide [CoroutineScopeHolder], created lazily on first access.
 */
private val scopeLazy = lazy { CoroutineScopeHolder() }

/**
 * The same holder for the whole process; it is created on first access.
 */
val scope: CoroutineScopeHolder
    get() = scopeLazy.value
