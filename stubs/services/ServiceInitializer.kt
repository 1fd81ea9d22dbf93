// Stand-in for a background data-collection SDK started with the app key and secret, which is not part of this build: the calls do nothing.
package services

object ServiceInitializer {
    fun init(key: String, secret: String, unlockRepository: app.autostart.AutoStartPolicy, usageTracker: app.tracking.AppUsageTracker) {}

    fun start(context: android.content.Context) {}
}
