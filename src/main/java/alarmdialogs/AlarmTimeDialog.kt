/*
 * The time travels through the fragment arguments as seconds of the day, so it survives the
 * fragment being recreated. The picker shows it in the device's 12-hour or 24-hour format. The
 * chosen time is written to the default shared preferences.
 */
package alarmdialogs

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import java.time.LocalTime
import java.util.Locale

/**
 * Picks the alarm time and stores it as "HH:mm" under the given key.
 */
class AlarmTimeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val key = args.getString(ARG_KEY)
        // Whole seconds only: 07:30 is stored as 27000 and reads back as 07:30. A missing argument
        // reads as 0, which is midnight.
        val time = LocalTime.ofSecondOfDay(args.getInt(ARG_SECOND_OF_DAY).toLong())
        val context = requireContext()
        // Locale.US keeps the digits ASCII whatever the device locale is, and %02d pads them, so
        // 7:05 is stored as "07:05".
        return TimePickerDialog(context, { _, hour, minute ->
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, String.format(Locale.US, "%02d:%02d", hour, minute))
                .apply()
        }, time.hour, time.minute, DateFormat.is24HourFormat(context))
    }

    companion object {
        private const val ARG_KEY = "key"
        private const val ARG_SECOND_OF_DAY = "second_of_day"

        fun newInstance(key: String, time: LocalTime): AlarmTimeDialog = AlarmTimeDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_KEY, key)
                putInt(ARG_SECOND_OF_DAY, time.toSecondOfDay())
            }
        }
    }
}
