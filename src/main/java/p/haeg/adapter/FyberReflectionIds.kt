package p.haeg.adapter

/**
 * Holds one InneractiveValue per reflection target; the values come from outside this class and
 * are only stored here.
 */
internal data class FyberReflectionIds(
    val inneractiveAdSpotManager: InneractiveValue,
    val cid: InneractiveValue,
    val inneractiveFullscreenUnitController: InneractiveValue,
    val fullscreenUnitControllerString: InneractiveValue,
    val inneractiveAdSpotString: InneractiveValue,
    val vastTag: InneractiveValue,
    val vastEscapedTag: InneractiveValue,
    val htmlViewTag: InneractiveValue
)
