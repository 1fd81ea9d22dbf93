/*
 * Binds a search bar made of a text input, a clear button and a frame over a RelativeLayout root.
 * With no inflate method, it can only wrap a view tree created elsewhere, by passing that tree's
 * root to bind.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import navigation.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchBarBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageButton clearButton;

  @NonNull
  public final FrameLayout resultsFrame;

  public SearchBarBinding(@NonNull RelativeLayout rootView, @NonNull EditText searchInput,
      @NonNull ImageButton clearButton, @NonNull FrameLayout resultsFrame) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.clearButton = clearButton;
    this.resultsFrame = resultsFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Checks input, clear button and frame in that order; on the first null it leaves the block and
   * throws with that id's resource name, so a binding is never built partially.
   */
  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.idsSearchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ViewIds.idsClearButton;
      ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = ViewIds.idsResultsFrame;
      FrameLayout resultsFrame = ViewBindings.findChildViewById(rootView, id);
      if (resultsFrame == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast.
      return new SearchBarBinding((RelativeLayout) rootView, searchInput, clearButton, resultsFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
