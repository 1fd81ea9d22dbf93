/*
 * Gives typed access to a RelativeLayout screen with a custom header, a loading progress bar, a
 * recycler and a text view. inflate creates the layout from LayoutIds.headerProgressList and
 * defers to bind, which checks the four children in the order header, progress, recycler, text.
 * The first child whose lookup returns null stops the checks and its id is reported in the thrown
 * exception, so callers get either all views or none.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

import navigation.LayoutIds;
import navigation.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HeaderProgressListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader header;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView text;

  public HeaderProgressListBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader header, @NonNull ProgressBar progress,
      @NonNull RecyclerView recycler, @NonNull TextView text) {
    this.rootView = rootView;
    this.header = header;
    this.progress = progress;
    this.recycler = recycler;
    this.text = text;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderProgressListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it supply layout parameters while inflate
    // still returns the layout root that bind needs.
    View root = inflater.inflate(LayoutIds.headerProgressList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderProgressListBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.idsDynamicHeader;
      MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = ViewIds.idsLoadingProgress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The recycler is found by the header-recycler id, unlike HeaderRecyclerBinding which uses
      // the content-recycler id; a layout carrying only the other id fails here.
      id = ViewIds.idsHeaderRecycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = ViewIds.idsText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new HeaderProgressListBinding((RelativeLayout) rootView, header, progress, recycler,
          text);
    }
    // id still holds the value set just before the failed lookup, so a missing progress bar
    // reports the loading-progress id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
