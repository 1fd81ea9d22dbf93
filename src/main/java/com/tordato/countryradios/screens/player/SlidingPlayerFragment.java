/*
 * Binds the player panel to the media service through a MediaBrowserConnection, which is built in
 * onViewCreated, connected in onStart and disconnected in onStop. The connection's callbacks drive
 * the UI: onConnected replays the session's current metadata and state, and later changes arrive
 * through onMetadataChanged and onPlaybackStateChanged. The views share the detail binding, which
 * the callbacks null-check before use. Playback progress is shown by showProgress, which reposts
 * itself every second while playing. The volume bar follows a settings content observer that is
 * registered and unregistered alongside the connection.
 */
package com.tordato.countryradios.screens.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garlano.ituner.media.service2.MediaService2;
import com.garlano.itunerlib.databinding.FragmentSlidingPlayerDetailSimplifiedBinding;
import com.garlano.itunerlib.databinding.FragmentSlidingPlayerSimplifiedBinding;
import com.squareup.picasso.Picasso;

import app.audio.VolumeObserver;
import app.media.MediaResolver;
import app.media3.MediaId;
import app.settings.AppHelpers;
import app.ui.styles.DrawableIds;
import cast.CastButtonInitializer;
import itunerresources.StringIds;
import kotlin.Unit;
import media.PlayableMetadata;
import mediabrowser.MediaBrowserConnection;
import metadata.MediaMetadataMapper;
import metadata.PlaybackMapper;

/**
 * The player panel of PlayerActivity: the playing item's title, subtitle, song title and artwork
 * from the media session, play/pause, favourite (the session's heart rating), share, the
 * progress of a seekable item, the media volume, the cast button, and a close button that hands
 * back to the host activity.
 */
public class SlidingPlayerFragment extends Fragment
        implements MediaBrowserConnection.ConnectionCallback, MediaBrowserConnection.ControllerCallback {

    /** The host closes the panel. */
    public interface SlidingPanelActionListener {
        void closePanel();
    }

    /**
     * The delay between progress refreshes while an item plays.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    /**
     * Created in onViewCreated, so it is null before then; showProgress checks for that.
     */
    private MediaBrowserConnection connection;
    private FragmentSlidingPlayerSimplifiedBinding binding;
    /**
     * The nested detail panel inside binding; the media callbacks return early while it is null.
     */
    private FragmentSlidingPlayerDetailSimplifiedBinding detail;
    /**
     * Only read, to choose the favourite icon; changes go through the session rating in
     * toggleFavorite.
     */
    private final MediaResolver favorites = new MediaResolver();
    private AudioManager audioManager;
    private VolumeObserver volumeObserver;
    /**
     * A single Runnable instance, so removeCallbacks cancels exactly the tick that postDelayed
     * queued; a fresh lambda on each call would not match and ticks would pile up.
     */
    private final Runnable progressTick = this::showProgress;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Not attached to the container, because the fragment manager adds the returned root
        // itself.
        binding = FragmentSlidingPlayerSimplifiedBinding.inflate(inflater, container, false);
        detail = binding.playerDetail;
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.ibSpIconClose.setOnClickListener(v -> {
            // The close tap does nothing when the host activity does not implement the listener.
            if (requireActivity() instanceof SlidingPanelActionListener) {
                ((SlidingPanelActionListener) requireActivity()).closePanel();
            }
        });
        detail.ibSpDetailPlay.setOnClickListener(v -> {
            // The controller is null until the connection is up, so taps before that are ignored;
            // otherwise the current playback state decides between pause and play.
            MediaControllerCompat controller = connection.getMediaController();
            if (controller == null) return;
            if (PlaybackMapper.INSTANCE.isPlaying(controller.getPlaybackState())) {
                controller.getTransportControls().pause();
            } else {
                controller.getTransportControls().play();
            }
        });
        detail.ibSpStationFavs.setOnClickListener(v -> toggleFavorite());
        detail.ibSpStationShare.setOnClickListener(v -> {
            CharSequence title = detail.tvSpDetailTitle.getText();
            // An empty title means no metadata has arrived yet, so there is nothing to share.
            if (title.length() == 0) return;
            AppHelpers.shareApp(requireContext(), getString(StringIds.INSTANCE.getAPP_NAME()), title.toString());
        });
        detail.sbPlayableProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks once, on release, instead of on every drag step. The bar's max is the
                // duration in milliseconds, so its progress is a position in milliseconds, as
                // seekTo expects.
                MediaControllerCompat controller = connection.getMediaController();
                if (controller != null) controller.getTransportControls().seekTo(seekBar.getProgress());
            }
        });

        // The volume bar sets the media volume and follows it while the screen shows.
        audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        // The bar's range equals the stream's volume steps, so progress maps one to one onto a
        // volume index; if the stream has 15 steps, the bar runs from 0 to 15.
        detail.sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        detail.sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the volume. showVolume also calls setProgress, and
                // without this check that update would write the volume back. Flag 0 shows no
                // system volume UI.
                if (fromUser) audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The observer runs on the main looper, so showVolume may touch views. Its callback
        // ignores the reported values and re-reads the stream volume, returning Unit for the
        // Kotlin function type.
        volumeObserver = new VolumeObserver(new Handler(Looper.getMainLooper()), requireActivity().getApplication(),
                (volume, fromSystem) -> {
                    showVolume();
                    return Unit.INSTANCE;
                });

        CastButtonInitializer.INSTANCE.setUpCastButton(requireContext().getApplicationContext(), detail.ibSpChromecast);

        // The callbacks are added before onStart calls connect, so onConnected reaches this
        // fragment.
        connection = new MediaBrowserConnection(requireContext(), MediaService2.class);
        connection.addConnectionCallback(this);
        connection.addControllerCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the volume first, since it may have changed while the fragment was stopped and
        // the observer was not registered.
        showVolume();
        // Watches all of Settings.System, descendants included, so volume changes made elsewhere
        // reach volumeObserver.
        requireContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        connection.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        requireContext().getContentResolver().unregisterContentObserver(volumeObserver);
        // Cancels any queued tick so the bar stops updating once the fragment is stopped; onStart
        // restarts it through onConnected.
        detail.sbPlayableProgress.removeCallbacks(progressTick);
        connection.disconnect();
    }

    @Override
    public void onConnected(@NonNull MediaControllerCompat controller) {
        // Replays the current state, because changes that happened before connecting were not
        // delivered. Metadata goes first so the progress container's visibility and the bar's max
        // are set before onPlaybackStateChanged calls showProgress.
        onMetadataChanged(controller.getMetadata());
        onPlaybackStateChanged(controller.getPlaybackState());
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
        PlayableMetadata media = MediaMetadataMapper.toPlayableMetadata(metadata);
        // No mappable metadata, or no view yet, leaves the panel as it is.
        if (media == null || detail == null) return;
        detail.tvSpDetailTitle.setText(media.getTitle());
        detail.tvSpDetailSubtitle.setText(media.getSubtitle());
        // The song playing now: the track's title, with its artist when the metadata names one.
        String song = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        // With title "Song" and artist "Band" this shows "Song - Band"; with no artist, "Song";
        // with no title, an empty line even if an artist is known.
        detail.tvSpDetailSongTitle.setText(song == null ? "" : artist == null ? song : song + " - " + artist);
        // The display icon is the track's artwork, else the playable's own image.
        String artUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
        // A missing or empty URL sets the placeholder directly; otherwise Picasso shows the
        // placeholder while it loads the image.
        if (artUrl == null || artUrl.isEmpty()) {
            detail.ivSpArtwork.setImageResource(DrawableIds.playable_placeholder);
        } else {
            Picasso.get().load(artUrl).placeholder(DrawableIds.playable_placeholder).into(detail.ivSpArtwork);
        }
        // The icon is rechecked on every metadata change, so it follows the item now playing.
        showFavorite(favorites.isFavorite(media.getMediaId()));
        // Only an item with a known duration (an episode) has a progress to show.
        detail.spRlProgressContainer.setVisibility(media.isSeekable() && media.getDurationMs() > 0 ? View.VISIBLE : View.GONE);
        // A negative duration gives a max of 0. For an 1,800,000 ms episode the max is 1,800,000
        // and the duration label reads 30:00.
        detail.sbPlayableProgress.setMax((int) Math.max(0, media.getDurationMs()));
        detail.tvDuration.setText(DateUtils.formatElapsedTime(media.getDurationMs() / 1000));
        // Runs after the max is set, so the position is clamped against the new item's length.
        showProgress();
    }

    @Override
    public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
        if (detail == null) return;
        // A null state goes to PlaybackMapper like any other; the icon is chosen from its answer.
        detail.ibSpDetailPlay.setImageResource(PlaybackMapper.INSTANCE.isPlaying(state)
                ? DrawableIds.playIconActive : DrawableIds.playIconIdle);
        // Re-evaluates the position, starting the one-second tick on play and letting it lapse on
        // pause.
        showProgress();
    }

    private void toggleFavorite() {
        MediaControllerCompat controller = connection.getMediaController();
        // No controller or no media id in the session metadata means there is no item to rate.
        MediaId mediaId = controller == null ? null : MediaMetadataMapper.getMediaId(controller.getMetadata());
        if (mediaId == null) return;
        // The service keeps the favourite from the heart rating; the icon changes at once.
        boolean favorite = !favorites.isFavorite(mediaId);
        controller.getTransportControls().setRating(RatingCompat.newHeartRating(favorite));
        showFavorite(favorite);
    }

    private void showFavorite(boolean favorite) {
        detail.ibSpStationFavs.setImageResource(favorite ? DrawableIds.favoriteOn : DrawableIds.favoriteOff);
    }

    private void showVolume() {
        if (detail != null) detail.sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Shows the playback position, moving on each second while the item plays. */
    private void showProgress() {
        // Before onViewCreated there is no connection, and before connecting there is no
        // controller or state; either way nothing is shown.
        MediaControllerCompat controller = connection == null ? null : connection.getMediaController();
        PlaybackStateCompat state = controller == null ? null : controller.getPlaybackState();
        if (detail == null || state == null) return;
        // Cancels any queued tick first, so repeated calls from metadata and state changes keep a
        // single chain of ticks.
        detail.sbPlayableProgress.removeCallbacks(progressTick);
        long position = state.getPosition();
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING
                && detail.spRlProgressContainer.getVisibility() == View.VISIBLE) {
            // Extrapolates from the session's last report: position 60,000 ms reported 2,500 ms
            // ago at speed 1.0 gives 62,500 ms, shown as 01:02. Only a visible bar keeps ticking.
            position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
            detail.sbPlayableProgress.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        }
        // Keeps the value within the bar's range; when the duration is unknown the max is 0, so
        // the bar stays at 0.
        position = Math.max(0, Math.min(position, detail.sbPlayableProgress.getMax()));
        detail.sbPlayableProgress.setProgress((int) position);
        detail.tvElapsed.setText(DateUtils.formatElapsedTime(position / 1000));
    }
}
