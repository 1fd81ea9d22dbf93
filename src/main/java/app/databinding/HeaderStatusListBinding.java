/*
 * Binds a RelativeLayout screen holding a custom header, a loading progress bar, a status text, a
 * recycler and a second text view, all required. inflate creates it from
 * LayoutIds.headerStatusList and passes the root to bind. bind resolves the five children one
 * after another, keeping the current id in a local so the failure path can report which lookup
 * returned null. It builds the binding only after all five are present.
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

public final class HeaderStatusListBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader header;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final RecyclerView recycler;

  /**
   * Looked up by the generic text id that the other header bindings use for their single text
   * view, while statusText has its own id.
   */
  @NonNull
  public final TextView footerText;

  public HeaderStatusListBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader header, @NonNull ProgressBar progress,
      @NonNull TextView statusText, @NonNull RecyclerView recycler, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.header = header;
    this.progress = progress;
    this.statusText = statusText;
    this.recycler = recycler;
    this.footerText = footerText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderStatusListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the return value is the layout root; addView attaches it only when
    // asked.
    View root = inflater.inflate(LayoutIds.headerStatusList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderStatusListBinding bind(@NonNull View rootView) {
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

      id = ViewIds.idsStatusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Uses the status-recycler id, so this binding cannot bind a layout built for the
      // header-recycler or content-recycler lists.
      id = ViewIds.idsStatusRecycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = ViewIds.idsText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      return new HeaderStatusListBinding((RelativeLayout) rootView, header, progress, statusText,
          recycler, footerText);
    }
    // For example, if header and progress resolve but statusText does not, id equals idsStatusText
    // and its resource name is put in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
