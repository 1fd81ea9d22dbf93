// Stand-in for a performance monitoring SDK, which is not part of this build: the calls do nothing.
package monitoring

object Monitoring {
    fun init(application: android.app.Application) {}
}
