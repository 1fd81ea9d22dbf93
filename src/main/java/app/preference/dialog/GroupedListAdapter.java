/*
 * Builds the data behind a two-level list from parallel arrays of child titles, values, group
 * titles and icons, and renders it for an ExpandableListView. The constructor walks the arrays
 * once. It gives each distinct group title a position in first-seen order and appends each child
 * to that position's list in a SparseArray; the getters then index into these. Child rows check
 * the item whose value equals selectedValue and show an icon taken from a resource name, a URL or
 * the placeholder. Group rows use one of two layouts, chosen by whether the title is empty.
 */
package app.preference.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.styles.LayoutIds;
import app.ui.styles.ViewIds;
import androidx.core.content.ContextCompat;

public class GroupedListAdapter extends BaseExpandableListAdapter {
    public final CharSequence childTitles[];
    public final CharSequence childValues[];
    public final CharSequence childGroups[];
    public final CharSequence childIcons[];
    public final List<CharSequence> groups;
    public final SparseArray<List<Item>> childrenByGroup;
    public final CharSequence selectedValue;
    public final Context context;
    public final int placeholderIcon;

    /**
     * All four arrays are read with the same index up to childTitles.length. childValues,
     * childGroups and childIcons must be at least that long, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public GroupedListAdapter(Context context, CharSequence[] childTitles, CharSequence[] childValues, CharSequence[] childGroups, CharSequence[] childIcons, CharSequence selectedValue, int placeholderIcon) {
        this.context = context;
        this.groups = new ArrayList<>();
        this.childrenByGroup = new SparseArray<>();
        this.childTitles = childTitles;
        this.childValues = childValues;
        this.childGroups = childGroups;
        this.childIcons = childIcons;

        for (int i = 0; i < this.childTitles.length; i++) {
            Item item = new Item();
            item.title = this.childTitles[i];
            item.value = this.childValues[i];
            item.icon = this.childIcons[i];

            CharSequence groupTitle = this.childGroups[i];
            // Positions follow first appearance. Groups ["A","B","A"] give A position 0 and B
            // position 1, and the third child becomes the second entry in A's list.
            if (!groups.contains(groupTitle))
                groups.add(groupTitle);

            int groupPosition = groups.indexOf(groupTitle);
            List<Item> groupChildren = childrenByGroup.get(groupPosition);

            if (groupChildren == null)
                groupChildren = new ArrayList<>();
            // Each Item is newly created and keeps Object's identity equality, so every array
            // entry becomes its own row, even one with a repeated title and value.
            if (!groupChildren.contains(item))
                groupChildren.add(item);

            // Putting the list back stores a newly created list; for an existing list it replaces
            // the same reference.
            childrenByGroup.put(groupPosition, groupChildren);
        }

        this.selectedValue = selectedValue;
        this.placeholderIcon = placeholderIcon;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every title in groups got at least one child when it was added, so a list exists for
        // each valid groupPosition.
        return childrenByGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, and hasStableIds returns false, so the
        // list does not rely on ids across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Item child = ((Item) getChild(groupPosition, childPosition));

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.list_item_image, parent, false);
        }

        CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);

        if (child.title != null && textView != null) {
            textView.setText(child.title);
            // The check state is set on every bind, so a recycled row that was checked is cleared
            // when it shows another item.
            textView.setChecked(child.value.equals(selectedValue));
        }

        // The placeholder is resolved on every bind. requireNonNull makes a resource that yields
        // no drawable fail here with NullPointerException.
        Drawable placeholderDrawable = ContextCompat.getDrawable(context, placeholderIcon);
        Objects.requireNonNull(placeholderDrawable);

        ImageView imageView = (ImageView) convertView.findViewById(ViewIds.icon);

        if (child.icon != null && imageView != null) {
            if (child.icon.equals("")) {
                imageView.setImageDrawable(placeholderDrawable);
            } else {
                // the icon is either a resource name of this package or an image URL
                int iconRes = context.getResources().getIdentifier(
                        child.icon.toString(),
                        null,
                        context.getPackageName());

                // With a null type, getIdentifier only matches names that include the type, such
                // as "drawable/guitar", and returns ID_NULL when nothing matches. A match is set
                // at once; any other text is handed to Picasso as a URL, with the placeholder
                // shown while it loads and on error.
                if (iconRes != Resources.ID_NULL)
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, iconRes));
                else
                    Picasso.get().load(child.icon.toString()).placeholder(placeholderDrawable).error(placeholderDrawable).into(imageView);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List list = childrenByGroup.get(groupPosition);
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CharSequence title = ((CharSequence) getGroup(groupPosition));

        LayoutInflater inflater = LayoutInflater.from(context);

        // A null or "" title uses the empty-group layout and any other title uses the titled one.
        // The view is inflated fresh each time, so a recycled convertView of the other layout is
        // never reused.
        if (title != null && !title.equals("")) {
            convertView = inflater.inflate(LayoutIds.list_group_title, parent, false);
        } else {
            convertView = inflater.inflate(LayoutIds.list_group_empty, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(ViewIds.group_title);

        // findViewById returns null when the inflated layout has no view with that id, so the text
        // is set only when the view exists.
        if (textView != null) {
            textView.setText(title);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Holds one child row's data. The adapter's constructor fills it, and getChildView and the
     * dialog's click listener read it.
     */
    public static class Item {
        public CharSequence title;
        public CharSequence value;
        public CharSequence icon;
    }
}
