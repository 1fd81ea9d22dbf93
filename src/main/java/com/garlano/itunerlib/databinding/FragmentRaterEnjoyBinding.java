/*
 * Binds the rater's enjoy question layout: a RelativeLayout root with an icon, a question text,
 * yes and no texts and a separator view. bind finds each child by ID in a fixed order and stops at
 * the first one missing, reporting its resource name. inflate builds the tree and then calls bind.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class FragmentRaterEnjoyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivRaterIcon;

  /**
   * Held as a plain View, since bind needs no more specific type.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvRaterNo;

  @NonNull
  public final TextView tvRaterQuestion;

  @NonNull
  public final TextView tvRaterYes;

  private FragmentRaterEnjoyBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivRaterIcon, @NonNull View separator, @NonNull TextView tvRaterNo,
      @NonNull TextView tvRaterQuestion, @NonNull TextView tvRaterYes) {
    this.rootView = rootView;
    this.ivRaterIcon = ivRaterIcon;
    this.separator = separator;
    this.tvRaterNo = tvRaterNo;
    this.tvRaterQuestion = tvRaterQuestion;
    this.tvRaterYes = tvRaterYes;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRaterEnjoyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaterEnjoyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root passed to bind; addView does the
    // optional attaching.
    View root = inflater.inflate(R.layout.fragment_rater_enjoy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaterEnjoyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_rater_icon;
      ImageView ivRaterIcon = rootView.findViewById(id);
      if (ivRaterIcon == null) {
        break missingId;
      }

      id = R.id.separator;
      // findViewById searches the root and all its descendants, so these IDs may sit at any depth
      // under the root.
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.tv_rater_no;
      TextView tvRaterNo = rootView.findViewById(id);
      if (tvRaterNo == null) {
        break missingId;
      }

      id = R.id.tv_rater_question;
      TextView tvRaterQuestion = rootView.findViewById(id);
      if (tvRaterQuestion == null) {
        break missingId;
      }

      id = R.id.tv_rater_yes;
      TextView tvRaterYes = rootView.findViewById(id);
      if (tvRaterYes == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; a layout with another root type fails here rather than
      // in the lookups.
      return new FragmentRaterEnjoyBinding((RelativeLayout) rootView, ivRaterIcon, separator,
          tvRaterNo, tvRaterQuestion, tvRaterYes);
    }
    // id holds the failed lookup, for example tv_rater_no when that view is absent, and its
    // resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
