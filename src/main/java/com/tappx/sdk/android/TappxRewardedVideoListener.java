/*
 * Callbacks the app implements for one rewarded video's load and playback; each receives the
 * TappxRewardedVideo concerned, so a single listener can serve several ad units.
 */
package com.tappx.sdk.android;

/**
 * Told the load and playback events of a rewarded video.
 */
public interface TappxRewardedVideoListener {
    void onRewardedVideoLoaded(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoLoadFailed(TappxRewardedVideo rewardedVideo, TappxAdError error);

    void onRewardedVideoStart(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoCompleted(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoPlaybackFailed(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoClicked(TappxRewardedVideo rewardedVideo);

    void onRewardedVideoClosed(TappxRewardedVideo rewardedVideo);
}
