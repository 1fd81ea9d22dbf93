/*
 * Android helper extensions: inflater lookup, centered toasts from an activity, fragment or bare
 * context, a check for whether the app runs in its main process, and showing or hiding a view's
 * soft keyboard. Toasts are skipped for a null context or a blank message.
 */
package app.ui.android

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

fun Context.layoutInflater(): LayoutInflater {
    return LayoutInflater.from(this)
}

internal fun Activity.showActivityToast(message: String, duration: Int = 0) {
    showContextToast(this, message, duration)
}

internal fun Fragment.showFragmentToast(message: String, duration: Int = 0) {
    showContextToast(context, message, duration)
}

/**
 * Posting through a main-looper handler lets callers on any thread request a toast. A duration of
 * 0 equals Toast.LENGTH_SHORT.
 */
internal fun showContextToast(context: Context?, message: String, duration: Int) {
    if (context != null && !message.isBlank()) {
        Handler(Looper.getMainLooper()).post {
            makeToast(context, message, duration)
        }
    }
}

private fun makeToast(context: Context, message: String, duration: Int) {
    val toast = Toast.makeText(context, message, duration)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

/**
 * True only when the process name equals the package name, which is the default name of the app's
 * main process.
 */
fun Application.isMainProcess(): Boolean = processName == packageName

val Application.processName: String
    get() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            /**
             * From API 28 a public static call returns the name directly, with no reflection
             * needed.
             */
            Application.getProcessName()
        else try {
            // Before API 28 the process name is read from ActivityThread via reflection
            @SuppressLint("PrivateApi")
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val method = activityThreadClass.getDeclaredMethod("currentProcessName")
            method.invoke(null) as String
        } catch (cnfe: ClassNotFoundException) {
            // Every reflection failure is rethrown unchecked, so the getter never falls back to a
            // guessed name.
            throw RuntimeException(cnfe)
        } catch (nsme: NoSuchMethodException) {
            throw RuntimeException(nsme)
        } catch (iae: IllegalAccessException) {
            throw RuntimeException(iae)
        } catch (vte: InvocationTargetException) {
            throw RuntimeException(vte)
        }

/**
 * Convenience method to hide a [View]'s software keyboard and clear the view's focus
 *
 */
fun View.hideSoftInput() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hiding is keyed to the view's window token, so it only affects the window the view is
    // attached to.
    imm.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

/**
 * Convenience method to request [View] focus and show the software keyboard
 */
suspend fun View.showSoftInputWhenFocused() {
    coroutineScope {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // If the view refuses focus, the keyboard is not requested at all.
        if (!requestFocus()) {
            return@coroutineScope
        }
        // Throws if the calling coroutine was cancelled, so no keyboard appears after
        // cancellation.
        ensureActive()
        imm.showSoftInput(this@showSoftInputWhenFocused, InputMethodManager.SHOW_IMPLICIT)
    }
}
