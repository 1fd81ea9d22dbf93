/*
 * Dialog preference storing one int. setValue keeps the value in a field, persists it and notifies
 * listeners. The starting value comes either from storage or from the XML default, which is read
 * as an int.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class NumberPickerPreference extends DialogPreference {

    public int value;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(value);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, 0 is used if nothing has been persisted yet.
        setValue(restoreValue ? getPersistedInt(0) : (Integer) defaultValue);
    }
}
