/*
 * Dialog preference that holds four caller-supplied text arrays and one selected value, stored as
 * a string under the preference key. The constructor fixes the dialog layout. setSelectedValue
 * writes the value and refreshes listeners, and getSelectedValue reads it back from shared
 * preferences.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import app.ui.styles.LayoutIds;

public class ExpandableListPreference extends DialogPreference {

    public CharSequence[] entries;
    public CharSequence[] entryValues;
    public CharSequence[] summaries;
    public CharSequence[] summaryValues;

    public ExpandableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(LayoutIds.expandableListPreference);
        // Passing null removes the positive button from the dialog.
        setPositiveButtonText(null);
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public CharSequence[] getSummaryValues() {
        return summaryValues;
    }

    public CharSequence[] getSummaries() {
        return summaries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public CharSequence getSelectedValue() {
        // Reads shared preferences directly instead of a field, so it reflects values written
        // anywhere under this key. It returns "0" when nothing is stored.
        return getSharedPreferences().getString(getKey(), "0");
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setSummaryValues(CharSequence[] summaryValues) {
        this.summaryValues = summaryValues;
    }

    public void setSummaries(CharSequence[] summaries) {
        this.summaries = summaries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setSelectedValue(String value) {
        // The value is persisted first, then notifyChanged() runs so listeners see the stored value.
        persistString(value);
        notifyChanged();
    }
}
