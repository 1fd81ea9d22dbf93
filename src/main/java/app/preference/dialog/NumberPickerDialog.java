/*
 * Edits a NumberPickerPreference with a NumberPicker limited to 0 through 100. onCreateDialogView
 * builds the picker inside a centered frame and keeps it in a field. onBindDialogView, which runs
 * after the view exists, sets the range and loads the stored value. When the dialog closes with a
 * positive result, the chosen number is offered to the preference's change listener and saved only
 * if the listener accepts it.
 */
package app.preference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.ituner.preference.NumberPickerPreference;

public class NumberPickerDialog extends PreferenceDialogFragmentCompat {
    public NumberPicker picker;

    public static NumberPickerDialog newInstance(String key) {
        NumberPickerDialog fragment = new NumberPickerDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        // The range is set before setValue because NumberPicker clamps the value to it: a stored
        // 150 shows as 100 and a stored -3 shows as 0.
        picker.setMinValue(0);
        picker.setMaxValue(100);
        // Wrapping lets the wheel scroll from 100 straight on to 0.
        picker.setWrapSelectorWheel(true);

        NumberPickerPreference preference = ((NumberPickerPreference) getPreference());

        picker.setValue(preference.getValue());
    }

    @Override
    public View onCreateDialogView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        picker = new NumberPicker(getContext());
        picker.setLayoutParams(params);

        FrameLayout dialogView = new FrameLayout(context);
        dialogView.addView(picker);

        return dialogView;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // clearFocus commits a number typed into the picker's text field, so getValue returns
            // it rather than the previous value.
            picker.clearFocus();
            int newValue = picker.getValue();
            NumberPickerPreference preference = ((NumberPickerPreference) getPreference());

            // If the listener returns false, the stored value stays unchanged.
            if (preference.callChangeListener(newValue)) {
                preference.setValue(newValue);
            }
        }
    }
}
