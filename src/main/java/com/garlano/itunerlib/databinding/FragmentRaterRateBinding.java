/*
 * Binds the rater's rate layout, which uses the same separator, question, yes and no IDs as the
 * enjoy layout but has a stars container where that one has an icon. inflate builds the tree from
 * fragment_rater_rate and passes its root to bind. bind resolves each required child and throws
 * NullPointerException naming the first one that is missing.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class FragmentRaterRateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind checks only that this LinearLayout exists, not which children it holds.
   */
  @NonNull
  public final LinearLayout raterStarsContainer;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView tvRaterNo;

  @NonNull
  public final TextView tvRaterQuestion;

  @NonNull
  public final TextView tvRaterYes;

  private FragmentRaterRateBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout raterStarsContainer, @NonNull View separator,
      @NonNull TextView tvRaterNo, @NonNull TextView tvRaterQuestion, @NonNull TextView tvRaterYes) {
    this.rootView = rootView;
    this.raterStarsContainer = raterStarsContainer;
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
  public static FragmentRaterRateBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRaterRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the value passed to bind is the layout root, not the parent.
    View root = inflater.inflate(R.layout.fragment_rater_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRaterRateBinding bind(@NonNull View rootView) {
    int id;
    // Each found view is a variable local to this block, so the constructor call inside the block
    // is the only place where all five are in scope together.
    missingId: {
      id = R.id.rater_stars_container;
      LinearLayout raterStarsContainer = rootView.findViewById(id);
      if (raterStarsContainer == null) {
        break missingId;
      }

      id = R.id.separator;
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

      // The root must be a RelativeLayout for this cast to succeed.
      return new FragmentRaterRateBinding((RelativeLayout) rootView, raterStarsContainer, separator,
          tvRaterNo, tvRaterQuestion, tvRaterYes);
    }
    // Reports the resource name of the failed ID instead of returning a partly bound object.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
