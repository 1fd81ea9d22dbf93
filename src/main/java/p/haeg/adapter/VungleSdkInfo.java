/*
 * Describes the Vungle SDK to the adapter base. It reports the SDK id and reads the version from
 * the VERSION_NAME field of F_2 through AdapterVersionManager. It checks for the VungleAds class
 * rather than F_2 at runtime.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.vungle.ads.F_2;

public final class VungleSdkInfo extends SdkAdapterBase {

    public final AdSdk adSdk = AdSdk.VUNGLE;

    @Override
    public AdSdk getSdk() {
        return adSdk;
    }

    @Override
    public String resolveKey() {
        return AdapterVersionManager.INSTANCE.getVersionFromClass(F_2.class, "VERSION_NAME");
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.vungle.ads.VungleAds");
    }
}
