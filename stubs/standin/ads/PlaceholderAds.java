// Switch of the Google Mobile Ads stand-ins (play-services-ads does not resolve here): by default
// every banner, interstitial and native load answers no fill; only a test's own call turns on plain
// placeholder ads, which have no content, and keeps the last one for that test to look at.
package standin.ads;

public final class PlaceholderAds {
    private static volatile boolean fill;
    private static volatile Object lastAd;

    private PlaceholderAds() {
    }

    public static void setFill(boolean fill) {
        PlaceholderAds.fill = fill;
    }

    public static boolean isFill() {
        return fill;
    }

    public static <T> T handOut(T ad) {
        lastAd = ad;
        return ad;
    }

    public static Object getLastAd() {
        return lastAd;
    }
}
