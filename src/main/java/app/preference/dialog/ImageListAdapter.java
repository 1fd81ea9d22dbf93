/*
 * Renders a flat list of titled rows with icons for a choice dialog, from parallel arrays of
 * titles, icon strings and values. A row is checked when its value equals selectedValue. Its icon
 * is the placeholder, a package resource found by name, or an image URL, and it is loaded through
 * Picasso scaled to fit the view. Rows reuse their child views through a ViewHolder stored as the
 * row's tag.
 */
package app.preference.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import app.ui.styles.DrawableIds;
import app.ui.styles.ViewIds;
import androidx.core.content.ContextCompat;

public class ImageListAdapter extends ArrayAdapter {
    public CharSequence[] titles;
    public CharSequence[] icons;
    public CharSequence[] values;

    public CharSequence selectedValue;
    public ViewHolder holder;
    public final int layoutResource;

    public ImageListAdapter(final Context context, final int layoutResource, CharSequence selectedValue, final CharSequence[] objects, final CharSequence[] icons, final CharSequence[] values) {
        // objects is also the ArrayAdapter's backing data, so the row count follows titles.length;
        // icons and values must be at least that long.
        super(context, layoutResource, objects);
        this.layoutResource = layoutResource;
        this.titles = objects;
        this.icons = icons;
        this.values = values;
        this.selectedValue = selectedValue;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);

            // A holder is made only for a newly inflated row and tagged on it, so recycled rows
            // skip the findViewById lookups.
            holder = new ViewHolder();

            holder.titleView = convertView.findViewById(android.R.id.text1);
            holder.iconView = convertView.findViewById(ViewIds.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CharSequence value = values[position];
        CharSequence title = titles[position];

        if (title != null && holder.titleView != null) {
            holder.titleView.setText(title);
            // The equals call is made on selectedValue, so it must be non-null. The image list
            // dialog supplies it from shared preferences, with "0" when nothing is stored.
            boolean equal = selectedValue.equals(value);
            holder.titleView.setChecked(equal);
        }

        Drawable placeholderDrawable = ContextCompat.getDrawable(getContext(), DrawableIds.placeholder);
        // Fails at once with NullPointerException if the placeholder resource yields no drawable.
        Objects.requireNonNull(placeholderDrawable);

        CharSequence icon = this.icons[position];


        if (icon != null && holder.iconView != null) {
            if (icon.equals("")) {
                holder.iconView.setImageDrawable(placeholderDrawable);
            } else {
                // the icon is either a resource name of this package or an image URL
                int iconRes = getContext().getResources().getIdentifier(
                        icon.toString(),
                        null,
                        getContext().getPackageName());
                // getIdentifier with a null type needs a name such as "drawable/amp" and returns
                // ID_NULL on no match. Both branches use fit().centerInside(), so large images
                // shrink into the view, with the placeholder shown while loading and on error.
                if (iconRes != Resources.ID_NULL)
                    Picasso.get().load(iconRes).fit().centerInside().placeholder(placeholderDrawable).error(placeholderDrawable).into(holder.iconView);
                else
                    Picasso.get().load(icon.toString()).fit().centerInside().placeholder(placeholderDrawable).error(placeholderDrawable).into(holder.iconView);
            }
        }
        return convertView;
    }

    /**
     * Caches a row's title and icon views. Either one is null if the layout lacks that id, which
     * getView checks before use.
     */
    public static class ViewHolder {
        public CheckedTextView titleView;
        public ImageView iconView;
    }
}
