/*
 * Hides or shows the soft keyboard through InputMethodManager.
 */
package extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.doOnLayout

/** Hides the soft keyboard from this view's window. */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Needs the window token, so a view not attached to a window hides nothing.
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/** Once the field is laid out, focuses it and shows the soft keyboard for it. */
fun awaitEditText(editText: EditText) {
    // doOnLayout runs at once if the field is already laid out, otherwise after its next layout.
    editText.doOnLayout {
        editText.requestFocus()
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
