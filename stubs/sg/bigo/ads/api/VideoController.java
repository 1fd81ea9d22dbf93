// Stand-in for the Bigo Ads SDK (not served here): the sound switch of an ad's video.
package sg.bigo.ads.api;

public class VideoController {
    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void mute(boolean muted) {
        // Only keeps the flag; Bigo's controller also mutes the playing video.
        this.muted = muted;
    }
}
