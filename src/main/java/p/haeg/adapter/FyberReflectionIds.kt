/*
 * Groups eight AdCidType values under fixed names so they travel together as one immutable value.
 */
package p.haeg.adapter

internal data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdCidType,
    val cid: AdCidType,
    val inneractiveFullscreenUnitController: AdCidType,
    val fullscreenUnitControllerString: AdCidType,
    val inneractiveAdSpotString: AdCidType,
    val vastTag: AdCidType,
    val vastEscapedTag: AdCidType,
    val htmlViewTag: AdCidType
)
