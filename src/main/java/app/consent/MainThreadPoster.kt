/*
 * Runs tasks on the main thread by posting each to a main-Looper Handler, usable directly as a
 * function.
 */
package app.consent

import android.os.Handler
import android.os.Looper

class MainThreadPoster : (Runnable) -> Unit {

    override fun invoke(task: Runnable) = postToMainThread(task)

    fun postToMainThread(task: Runnable) {
        Handler(Looper.getMainLooper()).post(task)
    }

    companion object {
        val instance = MainThreadPoster()
    }
}
