/*
 * Holds typed references to the views of a list layout with two buttons, a nested container, a
 * recycler and an empty-state text. Callers either call inflate, which creates the layout from
 * LayoutIds.buttonList and passes its root to bind, or call bind directly on a root built
 * elsewhere. bind looks each required child up by id in a fixed order. It either builds the
 * binding in one step or throws naming the first id it could not find, so a binding returned by
 * bind never holds a null view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import navigation.LayoutIds;
import navigation.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ButtonListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final TextView emptyText;

  public ButtonListBinding(@NonNull RelativeLayout rootView, @NonNull Button firstButton,
      @NonNull RelativeLayout container, @NonNull RecyclerView recycler,
      @NonNull Button secondButton, @NonNull TextView emptyText) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.container = container;
    this.recycler = recycler;
    this.secondButton = secondButton;
    this.emptyText = emptyText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root rather than the
    // parent, while the parent still supplies layout parameters; attaching afterwards with addView
    // keeps that root for bind.
    View root = inflater.inflate(LayoutIds.buttonList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.idsFirstButton;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = ViewIds.idsContainer;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ViewIds.idsContentRecycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = ViewIds.idsSecondButton;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = ViewIds.idsEmptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout; any other root type makes this cast throw
      // ClassCastException even when every child was found.
      return new ButtonListBinding((RelativeLayout) rootView, firstButton, container, recycler,
          secondButton, emptyText);
    }
    // Reached only through a break, so id holds the first lookup that returned null; for example,
    // if the first button is found but the container is not, the message names the container's
    // resource in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
