/*
 * Holds typed references to a control panel's views. bind checks an image button, a button and two
 * text views under a ConstraintLayout root and fails on the first one not found. bind is the only
 * factory here, so the caller must hand it an already-inflated root.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import navigation.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ControlsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public final ImageButton imageButton;

  public final Button button;

  public final TextView titleView;

  public final TextView subtitleView;

  public ControlsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton imageButton,
      @NonNull Button button, @NonNull TextView titleView, @NonNull TextView subtitleView) {
    this.rootView = rootView;
    this.imageButton = imageButton;
    this.button = button;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Binds the provided views to a new instance of {@link ControlsBinding}.
   *
   * @throws NullPointerException if a required view is missing
   */
  @NonNull
  public static ControlsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.imageButton;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = ViewIds.controlsButton;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.controlsTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // subtitleView is looked up by the platform ID android.R.id.title, not by an ID from
      // ViewIds, so the layout must give that TextView the framework title ID.
      id = android.R.id.title;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      return new ControlsBinding((ConstraintLayout) rootView, imageButton, button, titleView,
          subtitleView);
    }
    // Reached only through a break. getResourceName turns the failing numeric ID into a name of
    // the form package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
