/*
 * Gives typed access to the main screen layout inflated from LayoutIds.mainScreen. Under a
 * RelativeLayout root it holds a content container, an image, a progress bar, a custom rounded
 * container, a recycler, a toolbar and two text views. inflate builds the view tree detached,
 * optionally adds it to the parent, then calls bind. bind looks the eight children up one by one,
 * recording each id before its lookup so the failure path knows which one was absent. It
 * constructs the binding only when all eight resolve.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garlano.ituner.ui.view.RoundedCornersRelative;

import navigation.LayoutIds;
import navigation.ViewIds;
import o2.ViewBinding;
import o2.ViewBindings;

public final class MainScreenBinding2 implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * If the view under the content-container id is not a LinearLayout, the typed assignment in bind
   * throws ClassCastException rather than reporting the view as missing.
   */
  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RoundedCornersRelative roundedContainer;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView info;

  public MainScreenBinding2(@NonNull RelativeLayout rootView, @NonNull LinearLayout contentContainer,
      @NonNull ImageView image, @NonNull ProgressBar progress,
      @NonNull RoundedCornersRelative roundedContainer, @NonNull RecyclerView recycler,
      @NonNull Toolbar toolbar, @NonNull TextView label, @NonNull TextView info) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.image = image;
    this.progress = progress;
    this.roundedContainer = roundedContainer;
    this.recycler = recycler;
    this.toolbar = toolbar;
    this.label = label;
    this.info = info;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainScreenBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout parameters here; returning the detached root is what lets
    // bind cast it to RelativeLayout.
    View root = inflater.inflate(LayoutIds.mainScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainScreenBinding2 bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Eight lookups follow in field order; reordering them changes which id is reported when
    // several views are missing, since only the first absent one is named.
    missingId: {
      id = ViewIds.idsContentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = ViewIds.idsImage;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = ViewIds.idsProgress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ViewIds.idsRoundedContainer;
      RoundedCornersRelative roundedContainer = ViewBindings.findChildViewById(rootView, id);
      if (roundedContainer == null) {
        break missingId;
      }

      id = ViewIds.idsRecycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      id = ViewIds.idsToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ViewIds.idsLabel;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.idsInfo;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      // All eight children resolved; the root still has to be a RelativeLayout for this cast to
      // succeed.
      return new MainScreenBinding2((RelativeLayout) rootView, contentContainer, image, progress,
          roundedContainer, recycler, toolbar, label, info);
    }
    // For example, if the toolbar is absent, the first five lookups pass and id is left at
    // idsToolbar, whose resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
