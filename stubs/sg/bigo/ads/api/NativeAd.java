// Stand-in for the Bigo Ads SDK's native ad (not served here): only the fields the engine reads,
// all empty.
package sg.bigo.ads.api;

/**
 * Every getter gives null or false, unlike a loaded Bigo native ad.
 */
public class NativeAd implements Ad {
    /** The kind of creative the ad shows. */
    public enum CreativeType {
        IMAGE,
        VIDEO
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public CreativeType getCreativeType() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getWarning() {
        return null;
    }

    public boolean hasIcon() {
        return false;
    }

    public Object getVideoController() {
        return null;
    }
}
