/*
 * Dialog preference for a time kept as an "hour:minute" string. setTime and onSetInitialValue both
 * split that string on ':' into the hour and minute fields. Only setTime also persists the string
 * and notifies listeners.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class TimePreference extends DialogPreference {

    public int hour = 0;
    public int minute = 0;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(context.getString(android.R.string.ok));
        setNegativeButtonText(context.getString(android.R.string.cancel));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    public static int parseHour(String hourAndMinutes) {
        if (hourAndMinutes != null && !hourAndMinutes.isEmpty()) {
            String[] components = hourAndMinutes.split(":");
            // Input such as ":" splits into an empty array, which is why the length is checked. A
            // non-numeric part makes parseInt throw NumberFormatException.
            if (components.length > 0) {
                return Integer.parseInt(components[0]);
            }
        }

        return -1;
    }

    public static int parseMinute(String hourAndMinutes) {
        if (hourAndMinutes != null && !hourAndMinutes.isEmpty()) {
            String[] components = hourAndMinutes.split(":");
            // For "7:30" this returns 30. For "7" there is no second part, so -1 is returned.
            if (components.length > 1) {
                return Integer.parseInt(components[1]);
            }
        }

        return -1;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setTime(String value) {
        hour = parseHour(value);
        minute = parseMinute(value);

        persistString(value);
        notifyChanged();
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, a non-null default becomes the fallback for the stored string, otherwise
        // "12:00" does. When not restoring, the default is used directly.
        String time = restorePersistedValue ? (defaultValue == null ?
                getPersistedString("12:00") : getPersistedString(defaultValue.toString())) : defaultValue.toString();

        hour = parseHour(time);
        minute = parseMinute(time);
    }
}
