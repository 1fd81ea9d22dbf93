/*
 * Base for per-ad extractors: every extra hook defaults to doing nothing, and the creative id and
 * type default to empty and UNKNOWN.
 */
package p.haeg.adapter

/**
 * Reads the data of one ad out of the ad object (loadData) and keeps it until cleared; the
 * creative id and media type found are read back by the ad wrappers.
 */
abstract class AdExtractor<T> : AdDataHolder<T> {

    override fun refresh() {}

    open fun getCreativeId(): String = ""

    open fun getAdType(): AdType = AdType.UNKNOWN

    open fun clearData() {}

    open fun release() {}
}
