package adquality

/**
 * The consent hand-off to the ad-quality SDK, as app.ads.harbr.AppHarbrSdk.setTcString has it:
 * the TC string is not passed on.
 */
object AppHarbrSdk {
    fun configure(tcString: String) {
    }
}
