package app.closeable

/** The monitor [CloseableRegistry] synchronizes on. */
class CloseLock
