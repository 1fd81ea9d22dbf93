/*
 * newInstance packs the preference key and the current minutes into the fragment arguments, which
 * survive recreation. onCreateDialog reads them back into a NumberPicker limited to 1 to 180. The
 * picked value is written as an Int only when OK is pressed; cancel writes nothing.
 */
package sleeptimerdialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

/**
 * Picks the sleep timer's length in minutes and stores it under the given key.
 */
class SleepTimerCustomDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val key = args.getString(ARG_KEY)
        val context = requireContext()
        val picker = NumberPicker(context).apply {
            minValue = 1
            maxValue = 180
            // The stored minutes are clamped into the picker's range: 0 shows 1, and 240 shows
            // 180. A missing argument reads as 0 and so also shows 1.
            value = args.getInt(ARG_MINUTES).coerceIn(1, 180)
        }
        return AlertDialog.Builder(context)
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, picker.value).apply()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_KEY = "key"
        private const val ARG_MINUTES = "minutes"

        fun newInstance(key: String, minutes: Int): SleepTimerCustomDialog = SleepTimerCustomDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_KEY, key)
                putInt(ARG_MINUTES, minutes)
            }
        }
    }
}
