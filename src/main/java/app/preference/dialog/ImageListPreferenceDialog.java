/*
 * Shows an ImageListPreference's entries as an image list in an AlertDialog and marks the stored
 * value as selected. The adapter is registered with this fragment as its click listener, so item
 * taps go to the base dialog class; onDialogClosed saves nothing itself.
 */
package app.preference.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.ituner.preference.ImageListPreference;

import app.ui.styles.LayoutIds;

public class ImageListPreferenceDialog extends PreferenceDialogFragmentCompat {

    public static ImageListPreferenceDialog newInstance(String key) {
        ImageListPreferenceDialog fragment = new ImageListPreferenceDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(@NonNull AlertDialog.Builder builder) {
        ImageListPreference preference = ((ImageListPreference) getPreference());
        CharSequence[] labels = preference.getEntries();
        CharSequence[] entries = preference.getEntryValues();
        CharSequence[] images = preference.getImages();

        // Reads the stored string directly by key, so "0" is used as the selection when nothing is
        // stored yet.
        String value = preference.getSharedPreferences().getString(preference.getKey(),"0");

        // Labels, images and entry values are passed in the order ImageListAdapter expects:
        // titles, icons, values.
        builder.setAdapter(new ImageListAdapter(getContext(), LayoutIds.list_item_image, value, labels, images, entries), this);
        super.onPrepareDialogBuilder(builder);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }
}
