/*
 * Pairs a title TextView with an icon ImageView under a FrameLayout root, either inflated from
 * LayoutIds.imageText or bound to an existing view. bind resolves both children and reports the
 * first absent one by its resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import navigation.LayoutIds;
import navigation.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  public final TextView titleView;

  public final ImageView iconView;

  public ImageTextBinding(@NonNull FrameLayout rootView, @NonNull TextView titleView,
      @NonNull ImageView iconView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.iconView = iconView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the provided views to a new instance of {@link ImageTextBinding}.
   *
   * @throws NullPointerException if a required view is missing
   */
  @NonNull
  public static ImageTextBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run title first, then icon. If both are absent, only the title's ID reaches the
    // exception, because the break leaves before the icon is searched.
    missingId: {
      id = ViewIds.itemTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.iconView;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      // A root other than FrameLayout fails this cast with ClassCastException, even when both
      // children were found.
      return new ImageTextBinding((FrameLayout) rootView, titleView, iconView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.imageText, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
