/*
 * Shows an ExpandableListPreference's choices grouped under titles in a preference dialog, and
 * stores the tapped child as the new value. newInstance puts the preference key and a placeholder
 * icon resource into the fragment arguments. onBindDialogView later reads them and builds a
 * GroupedListAdapter from the preference's parallel arrays and its current value. It also opens
 * only the untitled groups. A child click writes the chosen item's value straight to the
 * preference and dismisses the dialog, so onDialogClosed has nothing left to save.
 */
package app.preference.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.garlano.ituner.preference.ExpandableListPreference;

import app.ui.styles.ViewIds;

public class ExpandableListPreferenceDialog extends PreferenceDialogFragmentCompat {
    public ExpandableListView listView;
    public GroupedListAdapter adapter;
    /**
     * Returns true only when it handled the click. If the dialog or adapter is not set yet, it
     * returns false and the list's default handling applies.
     */
    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Dialog dialog = getDialog();

            if (dialog != null && adapter != null) {
                GroupedListAdapter.Item item = (GroupedListAdapter.Item) adapter.getChild(groupPosition, childPosition);
                ((ExpandableListPreference) getPreference()).setSelectedValue(item.value.toString());
                dialog.dismiss();
                return true;
            }
            return false;
        }
    };

    public static ExpandableListPreferenceDialog newInstance(String key, int placeholderIcon) {
        ExpandableListPreferenceDialog fragment = new ExpandableListPreferenceDialog();
        Bundle b = new Bundle();
        b.putString("key", key);
        // onBindDialogView reads this back with 0 as the default, so a missing argument passes 0
        // to the adapter as the icon resource.
        b.putInt("placeholder_icon", placeholderIcon);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);

        ExpandableListPreference preference = ((ExpandableListPreference) getPreference());

        CharSequence value = preference.getSelectedValue();

        listView = (ExpandableListView) view.findViewById(ViewIds.expandable_list);

        int placeholderIcon = requireArguments().getInt("placeholder_icon", 0);

        // Argument order decides roles: getSummaryValues fills the adapter's group titles and
        // getSummaries fills its child icons.
        adapter = new GroupedListAdapter(getContext(), preference.getEntries(), preference.getEntryValues(), preference.getSummaryValues(), preference.getSummaries(), value, placeholderIcon);

        listView.setAdapter(adapter);
        listView.setOnChildClickListener(childClickListener);

        int count = adapter.getGroupCount();
        // Groups whose title equals "" start expanded and all others start collapsed, so untitled
        // entries are visible at once. For example, groups ["", "Strings"] leave position 0 open
        // and position 1 closed.
        for (int position = 0; position < count; position++) {
            //expand all groups with an empty title
            if (((CharSequence) adapter.getGroup(position)).equals(""))
                listView.expandGroup(position);
            else listView.collapseGroup(position);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
    }
}
