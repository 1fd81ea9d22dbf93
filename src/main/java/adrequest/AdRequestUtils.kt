/*
 * applyCommon calls the builder's configure extension. That extension sets the process-wide mute
 * flag on MobileAds and hands back the same builder, so it can be chained.
 */
package adrequest

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

/**
 * What every AdMob request of the app shares: its ads play with the sound off.
 */
object AdRequestUtils {
    fun applyCommon(builder: AdRequest.Builder) {
        builder.configure()
    }
}

fun AdRequest.Builder.configure(): AdRequest.Builder = apply {
    MobileAds.setAppMuted(true)
}
