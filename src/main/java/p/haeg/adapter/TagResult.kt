package p.haeg.adapter

/**
 * A value found in an ad object under a key, with the object (map or holder) it was read from.
 */
class TagResult<T>(val value: T?, val rawValue: Any?)
