/*
 * Binds the same four children as HeaderProgressListBinding, a custom header, a loading progress
 * bar, a recycler and a text view, but over a ConstraintLayout root inflated from
 * LayoutIds.headerRecycler. inflate creates the view tree and always finishes by calling bind;
 * bind may also be called alone on a tree built elsewhere. Lookups run in declaration order and
 * the first missing one ends binding with an exception naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

import navigation.LayoutIds;
import navigation.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HeaderRecyclerBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader header;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final TextView text;

  public HeaderRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MainActivityDynamicHeader header, @NonNull ProgressBar progress,
      @NonNull RecyclerView recycler, @NonNull TextView text) {
    this.rootView = rootView;
    this.header = header;
    this.progress = progress;
    this.recycler = recycler;
    this.text = text;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the layout root, which bind casts;
    // attaching through inflate would return the parent instead.
    View root = inflater.inflate(LayoutIds.headerRecycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderRecyclerBinding bind(@NonNull View rootView) {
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

      // This layout's recycler carries the content-recycler id, which ButtonListBinding also looks
      // up.
      id = ViewIds.idsContentRecycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = ViewIds.idsText;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // bind accepts any View, but only a ConstraintLayout root passes this cast.
      return new HeaderRecyclerBinding((ConstraintLayout) rootView, header, progress, recycler,
          text);
    }
    // Only reachable by a break, with id naming the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
