/*
 * Binds the list_snackbar_layout layout, a RelativeLayout root with a close button, a RecyclerView
 * and a message TextView. Inflate builds the tree and passes it to bind, which looks up the three
 * ids in a fixed order and throws on the first missing one.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class ListSnackbarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton btnClose;

  /**
   * Bound here only as a view; this class does not set its adapter or layout manager, which are
   * left to the caller.
   */
  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final TextView tvMessage;

  private ListSnackbarLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton btnClose, @NonNull RecyclerView rvItems, @NonNull TextView tvMessage) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rvItems = rvItems;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSnackbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout
    // parameters; the manual addView next needs parent to be non-null.
    View root = inflater.inflate(R.layout.list_snackbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSnackbarLayoutBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = (ImageButton) rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.rv_items;
      // The cast accepts a RecyclerView, or any subclass of it, placed under rv_items.
      RecyclerView rvItems = (RecyclerView) rootView.findViewById(id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = (TextView) rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      return new ListSnackbarLayoutBinding((RelativeLayout) rootView, btnClose, rvItems, tvMessage);
    }
    // With btn_close present but rv_items absent, the break leaves id at rv_items, so the message
    // names it and tv_message is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
