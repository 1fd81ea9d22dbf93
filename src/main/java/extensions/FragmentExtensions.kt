/*
 * Fragment toast helper that reads the nullable context once before using it.
 */
package extensions

import android.widget.Toast
import androidx.fragment.app.Fragment

/** Shows [message] as a short toast; nothing when the fragment is not attached. */
fun Fragment.showToast(message: String) {
    val context = context ?: return
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
