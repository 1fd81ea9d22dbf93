package p.haeg.adapter

import android.app.Activity

// Supplies the current activity to the activity poller.
object ActivitySupplier : Function0<Activity?> {
    /**
     * Returns null while no activity is held, which the activity poller's result handler skips.
     */
    override fun invoke(): Activity? = ActivityHolder.getCurrentActivity()
}
