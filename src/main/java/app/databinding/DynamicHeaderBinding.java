/*
 * Wraps a layout whose RelativeLayout root holds a single custom header view, giving callers typed
 * access to both. inflate builds the layout from LayoutIds.dynamicHeader and hands its root to
 * bind, which either returns a complete binding or throws naming the missing header id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tordato.countryradios.base.customviews.MainActivityDynamicHeader;

import navigation.LayoutIds;
import navigation.ViewIds;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DynamicHeaderBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final MainActivityDynamicHeader header;

  public DynamicHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull MainActivityDynamicHeader header) {
    this.rootView = rootView;
    this.header = header;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the new root itself; the optional addView below
    // does the attaching.
    View root = inflater.inflate(LayoutIds.dynamicHeader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = ViewIds.idsDynamicHeader;
      MainActivityDynamicHeader header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // Requires a RelativeLayout root; another root type fails this cast.
      return new DynamicHeaderBinding((RelativeLayout) rootView, header);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
