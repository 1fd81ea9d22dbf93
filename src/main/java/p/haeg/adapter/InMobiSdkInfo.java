/*
 * Describes the InMobi SDK to the adapter base. It reports the SDK id and the version returned by
 * InMobiSdk.getVersion(). It reports whether the InMobiSdk class is on the classpath.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.inmobi.sdk.InMobiSdk;

public final class InMobiSdkInfo extends SdkAdapterBase {

    public final AdSdk adSdk = AdSdk.INMOBI;

    @Override
    public AdSdk getSdk() {
        return adSdk;
    }

    @Override
    public String resolveKey() {
        return InMobiSdk.getVersion();
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.inmobi.sdk.InMobiSdk");
    }
}
