/*
 * Binds a LinearLayout layout made of a title, a recycler, an image close button and a text view,
 * inflated from LayoutIds.imageButtonList. inflate always routes through bind, which resolves the
 * four children in the order title, recycler, close button, text and throws on the first missing
 * one, naming its id. Every field of a binding returned by bind is therefore set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import navigation.LayoutIds;
import navigation.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageButtonListBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final ImageButton closeButton;

  /**
   * Resolved from the closeable-text id rather than the plain text id.
   */
  @NonNull
  public final TextView emptyText;

  public ImageButtonListBinding(@NonNull LinearLayout rootView, @NonNull TextView title,
      @NonNull RecyclerView recycler, @NonNull ImageButton closeButton,
      @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.title = title;
    this.recycler = recycler;
    this.closeButton = closeButton;
    this.emptyText = emptyText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageButtonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the LinearLayout root instead of the parent; addView
    // then attaches it when attachToParent is true.
    View root = inflater.inflate(LayoutIds.imageButtonList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageButtonListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.idsTitle;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ViewIds.idsCloseableRecycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = ViewIds.idsCloseButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = ViewIds.idsCloseableText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The root must be a LinearLayout; a root of another type throws ClassCastException here
      // after all lookups succeed.
      return new ImageButtonListBinding((LinearLayout) rootView, title, recycler, closeButton,
          emptyText);
    }
    // getResourceName turns the failed id into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
