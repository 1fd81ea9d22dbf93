package com.tordato.countryradios.screens.player;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garlano.ituner.media.service2.MediaService2;
import com.tordato.countryradios.R;

import app.ui.styles.DrawableIds;
import mediabrowser.MediaBrowserConnection;
import metadata.PlaybackMapper;

/**
 * The player panel of PlayerActivity: the playing item's title and subtitle from the media
 * session, play/pause, and a close button that hands back to the host activity.
 */
public class SlidingPlayerFragment extends Fragment
        implements MediaBrowserConnection.ConnectionCallback, MediaBrowserConnection.ControllerCallback {

    /** The host closes the panel. */
    public interface SlidingPanelActionListener {
        void closePanel();
    }

    private MediaBrowserConnection connection;
    private TextView title;
    private TextView subtitle;
    private ImageButton play;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sliding_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = view.findViewById(R.id.tvSpDetailTitle);
        subtitle = view.findViewById(R.id.tvSpDetailSubtitle);
        play = view.findViewById(R.id.ibSpDetailPlay);
        view.findViewById(R.id.ibSpIconClose).setOnClickListener(v -> {
            if (requireActivity() instanceof SlidingPanelActionListener) {
                ((SlidingPanelActionListener) requireActivity()).closePanel();
            }
        });
        play.setOnClickListener(v -> {
            MediaControllerCompat controller = connection.getMediaController();
            if (controller == null) return;
            if (PlaybackMapper.INSTANCE.isPlaying(controller.getPlaybackState())) {
                controller.getTransportControls().pause();
            } else {
                controller.getTransportControls().play();
            }
        });
        connection = new MediaBrowserConnection(requireContext(), MediaService2.class);
        connection.addConnectionCallback(this);
        connection.addControllerCallback(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        connection.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        connection.disconnect();
    }

    @Override
    public void onConnected(@NonNull MediaControllerCompat controller) {
        onMetadataChanged(controller.getMetadata());
        onPlaybackStateChanged(controller.getPlaybackState());
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
        if (metadata == null || title == null) return;
        title.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE));
        subtitle.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
    }

    @Override
    public void onPlaybackStateChanged(@Nullable PlaybackStateCompat state) {
        if (play == null) return;
        play.setImageResource(PlaybackMapper.INSTANCE.isPlaying(state)
                ? DrawableIds.playIconActive : DrawableIds.playIconIdle);
    }
}
