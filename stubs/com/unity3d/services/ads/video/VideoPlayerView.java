// Stand-in for the Unity Ads SDK's video player view (not served here): a plain VideoView with the
// volume the engine reads and sets.
package com.unity3d.services.ads.video;

import android.content.Context;
import android.widget.VideoView;

public class VideoPlayerView extends VideoView {
    private float volume = 1f;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * Only stores the value; the real view also applies it to its media player.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }
}
