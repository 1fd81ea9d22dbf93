/*
 * Small helpers: a short toast, and a WeakReference builder whose type is inferred from its
 * argument.
 */
package utils

import android.content.Context
import android.widget.Toast
import java.lang.ref.WeakReference

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

fun <T> weakReferenceOf(value: T): WeakReference<T> = WeakReference(value)
