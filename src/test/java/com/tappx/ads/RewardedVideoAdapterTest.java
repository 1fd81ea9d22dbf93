/*
 * Checks the public TappxRewardedVideo object under Robolectric with no ad server answering: a
 * load must end in exactly one NO_FILL at the listener, and once destroyed, a further load must
 * reach the listener with nothing at all.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tappx.sdk.android.AdRequest;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxRewardedVideo;
import com.tappx.sdk.android.TappxRewardedVideoListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdapterTest {

    @Test
    public void loadWithoutFillReachesTheListenerOnceAndNothingAfterDestroy() {
        final List<String> events = new ArrayList<>();
        TappxRewardedVideo video = new TappxRewardedVideo(RuntimeEnvironment.getApplication(), "unit");
        // Only the load callbacks record; the playback callbacks stay empty because no ad is ever
        // shown here.
        video.setListener(new TappxRewardedVideoListener() {
            public void onRewardedVideoLoaded(TappxRewardedVideo v) { events.add("loaded"); }
            public void onRewardedVideoLoadFailed(TappxRewardedVideo v, TappxAdError e) { events.add(e.name()); }
            public void onRewardedVideoStart(TappxRewardedVideo v) { }
            public void onRewardedVideoCompleted(TappxRewardedVideo v) { }
            public void onRewardedVideoPlaybackFailed(TappxRewardedVideo v) { }
            public void onRewardedVideoClicked(TappxRewardedVideo v) { }
            public void onRewardedVideoClosed(TappxRewardedVideo v) { }
        });

        video.loadAd(new AdRequest());
        // With no fill there is nothing ready to show.
        assertFalse(video.isReady());
        video.destroy();
        video.loadAd(new AdRequest());

        // A single entry: the load after destroy added neither a second error nor a loaded event.
        assertEquals("[NO_FILL]", events.toString());
    }
}
