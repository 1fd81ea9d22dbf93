/*
 * Binds the views of the fragment_sliding_player_detail_simplified layout to typed, final fields
 * so callers can reach them without their own lookups. Either inflate method builds the view tree
 * and hands its root to bind. Bind can also take a tree inflated elsewhere, such as the one
 * FragmentSlidingPlayerSimplifiedBinding finds under its player_detail id. Bind looks up
 * twenty-five ids in a fixed order, stops at the first one absent and throws. Only when all are
 * present does it call the private constructor, so a binding object never exists with a missing
 * view.
 */
package com.garlano.itunerlib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.legacy.widget.Space;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;

import com.garlano.ituner.ad.natives.AdvancedNativeAd;
import com.garlano.ituner.ui.view.SquareImageView;
import com.garlano.itunerlib.R;

/**
 * Holds references to views it does not create or manage; the views stay owned by their tree, and
 * the binding only gives typed access to them.
 */
public final class FragmentSlidingPlayerDetailSimplifiedBinding implements ViewBinding {
  /**
   * The layout root, returned by getRoot. Bind casts the view it is given to LinearLayout, so the
   * layout's top element must be that type or bind fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView_;

  /**
   * Every public field is final and assigned once by the constructor, and bind only constructs
   * after each lookup has succeeded, so the non-null marks hold for the life of the binding.
   */
  @NonNull
  public final ImageButton ibSpAlarm;

  @NonNull
  public final MediaRouteButton ibSpChromecast;

  @NonNull
  public final ImageButton ibSpDetailPlay;

  /**
   * Declared as ImageView, not ImageButton; bind casts to ImageView, so any ImageView subclass
   * placed under this id in the layout fits here.
   */
  @NonNull
  public final ImageView ibSpDetailPlayWrapper;

  @NonNull
  public final ImageButton ibSpStationFavs;

  @NonNull
  public final ImageButton ibSpStationShare;

  @NonNull
  public final SquareImageView ivSpArtwork;

  @NonNull
  public final SquareImageView ivSpStation;

  @NonNull
  public final ImageView ivVolumeDown;

  @NonNull
  public final ImageView ivVolumeUp;

  @NonNull
  public final AdvancedNativeAd playerNativeAd;

  @NonNull
  public final RelativeLayout rlImageContainer;

  @NonNull
  public final LinearLayout rlStationControls;

  @NonNull
  public final LinearLayout rlVolumeControls;

  @NonNull
  public final SeekBar sbPlayableProgress;

  @NonNull
  public final SeekBar sbVolume;

  @NonNull
  public final LinearLayout songInfoWrapper;

  @NonNull
  public final LinearLayout spRlProgressContainer;

  /**
   * This is the androidx legacy Space, and bind casts to it, so an android.widget.Space element in
   * the layout would fail the cast even with the right id.
   */
  @NonNull
  public final Space spaceBottom;

  @NonNull
  public final Space spaceTop;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvElapsed;

  @NonNull
  public final TextView tvSpDetailSongTitle;

  @NonNull
  public final TextView tvSpDetailSubtitle;

  @NonNull
  public final TextView tvSpDetailTitle;

  /**
   * Private, so bind is the only way to build one. The many same-typed parameters are positional,
   * so swapping two in the call from bind would compile and silently point fields at the wrong
   * views.
   */
  private FragmentSlidingPlayerDetailSimplifiedBinding(@NonNull LinearLayout rootView_,
      @NonNull ImageButton ibSpAlarm, @NonNull MediaRouteButton ibSpChromecast,
      @NonNull ImageButton ibSpDetailPlay, @NonNull ImageView ibSpDetailPlayWrapper,
      @NonNull ImageButton ibSpStationFavs, @NonNull ImageButton ibSpStationShare,
      @NonNull SquareImageView ivSpArtwork, @NonNull SquareImageView ivSpStation,
      @NonNull ImageView ivVolumeDown, @NonNull ImageView ivVolumeUp,
      @NonNull AdvancedNativeAd playerNativeAd, @NonNull RelativeLayout rlImageContainer,
      @NonNull LinearLayout rlStationControls, @NonNull LinearLayout rlVolumeControls,
      @NonNull SeekBar sbPlayableProgress, @NonNull SeekBar sbVolume,
      @NonNull LinearLayout songInfoWrapper, @NonNull LinearLayout spRlProgressContainer,
      @NonNull Space spaceBottom, @NonNull Space spaceTop, @NonNull TextView tvDuration,
      @NonNull TextView tvElapsed, @NonNull TextView tvSpDetailSongTitle,
      @NonNull TextView tvSpDetailSubtitle, @NonNull TextView tvSpDetailTitle) {
    this.rootView_ = rootView_;
    this.ibSpAlarm = ibSpAlarm;
    this.ibSpChromecast = ibSpChromecast;
    this.ibSpDetailPlay = ibSpDetailPlay;
    this.ibSpDetailPlayWrapper = ibSpDetailPlayWrapper;
    this.ibSpStationFavs = ibSpStationFavs;
    this.ibSpStationShare = ibSpStationShare;
    this.ivSpArtwork = ivSpArtwork;
    this.ivSpStation = ivSpStation;
    this.ivVolumeDown = ivVolumeDown;
    this.ivVolumeUp = ivVolumeUp;
    this.playerNativeAd = playerNativeAd;
    this.rlImageContainer = rlImageContainer;
    this.rlStationControls = rlStationControls;
    this.rlVolumeControls = rlVolumeControls;
    this.sbPlayableProgress = sbPlayableProgress;
    this.sbVolume = sbVolume;
    this.songInfoWrapper = songInfoWrapper;
    this.spRlProgressContainer = spRlProgressContainer;
    this.spaceBottom = spaceBottom;
    this.spaceTop = spaceTop;
    this.tvDuration = tvDuration;
    this.tvElapsed = tvElapsed;
    this.tvSpDetailSongTitle = tvSpDetailSongTitle;
    this.tvSpDetailSubtitle = tvSpDetailSubtitle;
    this.tvSpDetailTitle = tvSpDetailTitle;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, matching the cast bind applies to
   * the root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  /**
   * Same as passing a null parent and false: the root has no parent, and the caller must add it
   * somewhere itself.
   */
  @NonNull
  public static FragmentSlidingPlayerDetailSimplifiedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it; parent may be null only when attachToParent is false.
   */
  @NonNull
  public static FragmentSlidingPlayerDetailSimplifiedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attaching, so the parent serves only to build the
    // root's layout parameters; attaching happens next, by hand.
    View root = inflater.inflate(R.layout.fragment_sliding_player_detail_simplified, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException before any
      // binding happens.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes the root of an already inflated tree and must find every id at or beneath it. A view of
   * the wrong class under a correct id throws ClassCastException at its cast rather than the
   * missing-view error.
   */
  @NonNull
  public static FragmentSlidingPlayerDetailSimplifiedBinding bind(@NonNull View rootView_) {
    // Any missing view breaks out with its id, which names it in the exception.
    int id;
    // The label marks a block that only a break can leave without returning. Each step writes id
    // before its lookup, so after a break id holds exactly the id that was not found. The String
    // named missingId further down does not clash with this label, because Java keeps labels apart
    // from variable names.
    missingId: {
      id = R.id.ib_sp_alarm;
      // findViewById checks the root itself and then its descendants, and returns null when no
      // view carries the id.
      ImageButton ibSpAlarm = (ImageButton) rootView_.findViewById(id);
      if (ibSpAlarm == null) {
        break missingId;
      }

      id = R.id.ib_sp_chromecast;
      MediaRouteButton ibSpChromecast = (MediaRouteButton) rootView_.findViewById(id);
      if (ibSpChromecast == null) {
        break missingId;
      }

      id = R.id.ib_sp_detail_play;
      ImageButton ibSpDetailPlay = (ImageButton) rootView_.findViewById(id);
      if (ibSpDetailPlay == null) {
        break missingId;
      }

      id = R.id.ib_sp_detail_play_wrapper;
      ImageView ibSpDetailPlayWrapper = (ImageView) rootView_.findViewById(id);
      if (ibSpDetailPlayWrapper == null) {
        break missingId;
      }

      id = R.id.ib_sp_station_favs;
      ImageButton ibSpStationFavs = (ImageButton) rootView_.findViewById(id);
      if (ibSpStationFavs == null) {
        break missingId;
      }

      id = R.id.ib_sp_station_share;
      ImageButton ibSpStationShare = (ImageButton) rootView_.findViewById(id);
      if (ibSpStationShare == null) {
        break missingId;
      }

      id = R.id.iv_sp_artwork;
      SquareImageView ivSpArtwork = (SquareImageView) rootView_.findViewById(id);
      if (ivSpArtwork == null) {
        break missingId;
      }

      id = R.id.iv_sp_station;
      SquareImageView ivSpStation = (SquareImageView) rootView_.findViewById(id);
      if (ivSpStation == null) {
        break missingId;
      }

      id = R.id.iv_volume_down;
      ImageView ivVolumeDown = (ImageView) rootView_.findViewById(id);
      if (ivVolumeDown == null) {
        break missingId;
      }

      id = R.id.iv_volume_up;
      ImageView ivVolumeUp = (ImageView) rootView_.findViewById(id);
      if (ivVolumeUp == null) {
        break missingId;
      }

      id = R.id.player_native_ad;
      AdvancedNativeAd playerNativeAd = (AdvancedNativeAd) rootView_.findViewById(id);
      if (playerNativeAd == null) {
        break missingId;
      }

      id = R.id.rl_image_container;
      RelativeLayout rlImageContainer = (RelativeLayout) rootView_.findViewById(id);
      if (rlImageContainer == null) {
        break missingId;
      }

      id = R.id.rl_station_controls;
      LinearLayout rlStationControls = (LinearLayout) rootView_.findViewById(id);
      if (rlStationControls == null) {
        break missingId;
      }

      id = R.id.rl_volume_controls;
      LinearLayout rlVolumeControls = (LinearLayout) rootView_.findViewById(id);
      if (rlVolumeControls == null) {
        break missingId;
      }

      id = R.id.sb_playable_progress;
      SeekBar sbPlayableProgress = (SeekBar) rootView_.findViewById(id);
      if (sbPlayableProgress == null) {
        break missingId;
      }

      id = R.id.sb_volume;
      SeekBar sbVolume = (SeekBar) rootView_.findViewById(id);
      if (sbVolume == null) {
        break missingId;
      }

      id = R.id.song_info_wrapper;
      LinearLayout songInfoWrapper = (LinearLayout) rootView_.findViewById(id);
      if (songInfoWrapper == null) {
        break missingId;
      }

      id = R.id.sp_rl_progress_container;
      LinearLayout spRlProgressContainer = (LinearLayout) rootView_.findViewById(id);
      if (spRlProgressContainer == null) {
        break missingId;
      }

      id = R.id.space_bottom;
      Space spaceBottom = (Space) rootView_.findViewById(id);
      if (spaceBottom == null) {
        break missingId;
      }

      id = R.id.space_top;
      Space spaceTop = (Space) rootView_.findViewById(id);
      if (spaceTop == null) {
        break missingId;
      }

      id = R.id.tv_duration;
      TextView tvDuration = (TextView) rootView_.findViewById(id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tv_elapsed;
      TextView tvElapsed = (TextView) rootView_.findViewById(id);
      if (tvElapsed == null) {
        break missingId;
      }

      id = R.id.tv_sp_detail_song_title;
      TextView tvSpDetailSongTitle = (TextView) rootView_.findViewById(id);
      if (tvSpDetailSongTitle == null) {
        break missingId;
      }

      id = R.id.tv_sp_detail_subtitle;
      TextView tvSpDetailSubtitle = (TextView) rootView_.findViewById(id);
      if (tvSpDetailSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_sp_detail_title;
      TextView tvSpDetailTitle = (TextView) rootView_.findViewById(id);
      if (tvSpDetailTitle == null) {
        break missingId;
      }

      // The root is cast only here, after all twenty-five lookups have passed, so a missing child
      // is reported before a wrong root class is.
      return new FragmentSlidingPlayerDetailSimplifiedBinding((LinearLayout) rootView_, ibSpAlarm,
          ibSpChromecast, ibSpDetailPlay, ibSpDetailPlayWrapper, ibSpStationFavs, ibSpStationShare,
          ivSpArtwork, ivSpStation, ivVolumeDown, ivVolumeUp, playerNativeAd, rlImageContainer,
          rlStationControls, rlVolumeControls, sbPlayableProgress, sbVolume, songInfoWrapper,
          spRlProgressContainer, spaceBottom, spaceTop, tvDuration, tvElapsed, tvSpDetailSongTitle,
          tvSpDetailSubtitle, tvSpDetailTitle);
    }
    // Turns the numeric id back into its package:type/entry name; with tv_elapsed absent, the name
    // ends in id/tv_elapsed.
    String missingId = rootView_.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers need no throws clause; the message
    // is the fixed prefix followed by that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
