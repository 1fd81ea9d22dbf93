/*
 * Turns text edits into a cold flow; each collection registers its own watcher.
 */
package events

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The field's text after each change, while collected. */
fun EditText.textChanges(): Flow<CharSequence?> = callbackFlow {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // toString snapshots the mutable text; trySend never suspends and drops the value when
            // the buffer is full.
            trySend(s?.toString())
        }
        override fun afterTextChanged(s: Editable?) {}
    }
    addTextChangedListener(watcher)
    // Keeps the flow open until the collector cancels, then removes the watcher.
    awaitClose { removeTextChangedListener(watcher) }
}
