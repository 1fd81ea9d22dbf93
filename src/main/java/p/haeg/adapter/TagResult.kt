package p.haeg.adapter

/**
 * A value found in an ad object under a key, with the object (map or holder) it was read from.
 */
class TagResult<T>(val value: T?, val rawValue: Any?) {
    /** A value found by walking an ad object's fields, at the given field path and depth. */
    constructor(value: T?, path: String, rawValue: Any?, depth: Int) : this(value, rawValue)

    /** The holder this value was read from, found again inside another ad object, at most md deep. */
    fun extract(adObject: Any?, md: Int): Any? = rawValue?.let { AdObjectFactory.findObject(it.javaClass, adObject, md) }
}
