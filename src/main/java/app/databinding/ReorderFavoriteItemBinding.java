/*
 * Binds the reorder_favorite_item layout. The root is a LinearLayout holding a drag handle and
 * logo image, title and subtitle texts, and a remove button. inflate creates the tree and
 * delegates to bind. bind checks each child in a fixed order and throws NullPointerException
 * naming the first ID it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tordato.countryradios.R;

public final class ReorderFavoriteItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final ImageView dragHandle;
  @NonNull
  public final ImageView logo;
  @NonNull
  public final TextView title;
  @NonNull
  public final TextView subtitle;
  @NonNull
  public final ImageButton removeButton;

  private ReorderFavoriteItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView dragHandle,
      @NonNull ImageView logo, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull ImageButton removeButton) {
    this.rootView = rootView;
    this.dragHandle = dragHandle;
    this.logo = logo;
    this.title = title;
    this.subtitle = subtitle;
    this.removeButton = removeButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReorderFavoriteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still applies parent's layout params and returns the item root
    // for bind; parent must be non-null whenever attachToParent is true, since addView is called
    // on it.
    View root = inflater.inflate(R.layout.reorder_favorite_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReorderFavoriteItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order drag_handle, logo, title, subtitle, remove_button, and the block
    // stops at the first miss. If both logo and title are absent, the message names logo.
    missingId: {
      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }
      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      id = R.id.remove_button;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }
      // Reached only when every lookup succeeded, so a bound item has all five views non-null; the
      // root must be a LinearLayout for the cast.
      return new ReorderFavoriteItemBinding((LinearLayout) rootView, dragHandle, logo, title,
          subtitle, removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
