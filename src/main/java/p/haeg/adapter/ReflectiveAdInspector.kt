/*
 * Reads private ad state through reflection, by field name.
 */
package p.haeg.adapter

object ReflectiveAdInspector {

    fun isReadyToDisplayPrebid(ad: Any): Boolean {
        val field = ActivityHolder.findField(ad.javaClass, "interstitialAdUnitState") ?: return false
        field.isAccessible = true
        // Comparing the toString text matches either an enum or a string value; a missing field or
        // a null value gives false.
        return field.get(ad)?.toString() == "READY_TO_DISPLAY_PREBID"
    }

    fun getGamAdUnitId(ad: Any): String? {
        val field = ActivityHolder.findField(ad.javaClass, "gamAdUnitId")
        field.isAccessible = true
        return field.get(ad) as? String
    }
}
