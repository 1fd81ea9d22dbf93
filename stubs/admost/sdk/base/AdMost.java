// Stand-in for the AdMost SDK (not served here): the engine only reads its version.
package admost.sdk.base;

public class AdMost {
    private static final AdMost INSTANCE = new AdMost();

    public static AdMost getInstance() {
        return INSTANCE;
    }

    /**
     * A fixed value here, unlike the real SDK's version.
     */
    public String getVersion() {
        return "0.0.0";
    }
}
