/*
 * Edits a TimePreference with a TimePicker whose 12- or 24-hour display follows the device
 * setting. onCreateDialogView creates the picker, and onBindDialogView fills it with the
 * preference's hour and minute. When the dialog closes with a positive result, the time becomes an
 * "hour:minute" string that the preference stores if its change listener accepts it.
 */
package app.preference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.ituner.preference.TimePreference;

import android.widget.TimePicker;

public class TimePreferenceDialog extends PreferenceDialogFragmentCompat {
    public TimePicker timePicker = null;

    public static TimePreferenceDialog newInstance(String key) {
        TimePreferenceDialog fragment = new TimePreferenceDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        TimePreference preference = ((TimePreference) getPreference());

        // timePicker is assigned in onCreateDialogView, so this relies on that method running
        // first.
        timePicker.setCurrentHour(preference.getHour());
        timePicker.setCurrentMinute(preference.getMinute());
    }

    @Override
    public View onCreateDialogView(Context context) {
        timePicker = new TimePicker(context);

        boolean is24hours = DateFormat.is24HourFormat(getContext());
        timePicker.setIs24HourView(is24hours);

        return timePicker;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Hours are always 0 to 23 whatever the display mode, and neither part is zero-padded:
            // 9:05 becomes "9:5" and 14:30 becomes "14:30".
            String time = timePicker.getCurrentHour().intValue() + ":" + timePicker.getCurrentMinute().intValue();
            TimePreference preference = ((TimePreference) getPreference());

            if (preference.callChangeListener(time)) {
                preference.setTime(time);
            }
        }
    }
}
