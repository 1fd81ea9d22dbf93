// Stand-in for the Bigo Ads SDK (not served here): the engine only reads its version.
package sg.bigo.ads;

public class BigoAdSdk {
    public static String getSDKVersionName() {
        // A fixed value; the Bigo SDK returns its version.
        return "0.0.0";
    }
}
