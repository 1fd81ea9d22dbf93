/*
 * Reports when the app moves to the foreground or background by counting started activities
 * through lifecycle callbacks that register installs for one observer. Each observer keeps its own
 * counter, and subclasses supply onForeground and onBackground. Both callbacks check
 * excludedActivities, so it should be set before register and kept stable, or a start and its stop
 * can be counted unevenly.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

abstract class ForegroundTracker {

    companion object {
        // Counts started activities; the first start means foreground, the last stop means background.
        fun register(application: Application, observer: ForegroundTracker) = application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
                override fun onActivityDestroyed(activity: Activity) { }
                override fun onActivityPaused(activity: Activity) { }
                override fun onActivityResumed(activity: Activity) { }
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

                override fun onActivityStarted(activity: Activity) {
                    // The class must match exactly; a subclass of an excluded activity is still
                    // counted.
                    if(observer.excludedActivities.contains(activity::class.java)) {
                        return
                    }
                    // Example: A starts (0 to 1, onForeground), B starts (1 to 2), A stops (2 to
                    // 1), B stops (1 to 0, onBackground), so moving between activities fires
                    // nothing.
                    if (observer.startedCount.incrementAndGet() == 1) {
                        observer.onForeground(activity)
                    }
                }

                override fun onActivityStopped(activity: Activity) {
                    if(observer.excludedActivities.contains(activity::class.java)) {
                        return
                    }
                    // If stops outnumber starts, the count goes negative and never equals 0, so
                    // onBackground stops firing.
                    if (observer.startedCount.decrementAndGet() == 0) {
                        observer.onBackground(activity)
                    }
                }
            }
        )
    }

    private val startedCount = AtomicInteger(0)
    var excludedActivities: List<Class<*>> = emptyList()

    abstract fun onForeground(activity: Activity)
    abstract fun onBackground(activity: Activity)

}
