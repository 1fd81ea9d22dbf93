/*
 * Binds the fragment_sliding_player_simplified layout: two views are looked up directly, and a
 * nested FragmentSlidingPlayerDetailSimplifiedBinding is built from the view under the
 * player_detail id. Both inflate methods end in bind, which checks ids in order and throws on the
 * first one absent.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlano.itunerlib.R;

public final class FragmentSlidingPlayerSimplifiedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final ImageButton ibSpIconClose;

  @NonNull
  public final ImageView ivSpBlurredBg;

  /**
   * The nested binding's root is the player_detail view itself, so its ids are searched only
   * within that subtree.
   */
  @NonNull
  public final FragmentSlidingPlayerDetailSimplifiedBinding playerDetail;

  private FragmentSlidingPlayerSimplifiedBinding(@NonNull RelativeLayout rootView_,
      @NonNull ImageButton ibSpIconClose, @NonNull ImageView ivSpBlurredBg,
      @NonNull FragmentSlidingPlayerDetailSimplifiedBinding playerDetail) {
    this.rootView_ = rootView_;
    this.ibSpIconClose = ibSpIconClose;
    this.ivSpBlurredBg = ivSpBlurredBg;
    this.playerDetail = playerDetail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentSlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSlidingPlayerSimplifiedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout parameters; adding to it, when asked, is done by hand next
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sliding_player_simplified, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSlidingPlayerSimplifiedBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    missingId: {
      id = R.id.ib_sp_icon_close;
      ImageButton ibSpIconClose = (ImageButton) rootView.findViewById(id);
      if (ibSpIconClose == null) {
        break missingId;
      }

      id = R.id.iv_sp_blurred_bg;
      ImageView ivSpBlurredBg = (ImageView) rootView.findViewById(id);
      if (ivSpBlurredBg == null) {
        break missingId;
      }

      id = R.id.player_detail;
      // Kept as a plain View, with no cast, because the detail binding casts it to LinearLayout
      // itself.
      View playerDetail = rootView.findViewById(id);
      if (playerDetail == null) {
        break missingId;
      }
      // If an id inside the detail layout is missing, this nested bind throws with the inner id's
      // name, so the message can name a view of the detail layout rather than one of this layout.
      FragmentSlidingPlayerDetailSimplifiedBinding binding_playerDetail = FragmentSlidingPlayerDetailSimplifiedBinding.bind(playerDetail);

      return new FragmentSlidingPlayerSimplifiedBinding((RelativeLayout) rootView, ibSpIconClose,
          ivSpBlurredBg, binding_playerDetail);
    }
    // Reached only by a break; id then names the first of the three outer lookups that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
