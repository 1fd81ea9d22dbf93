/*
 * Describes the Facebook ads SDK to the adapter base. It reports the SDK id and reads the version
 * from the BuildConfig VERSION_NAME field through AdapterVersionManager. It reports whether that
 * BuildConfig class is present at runtime.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.facebook.ads.BuildConfig;

public final class FacebookSdkInfo extends SdkAdapterBase {

    public final AdSdk adSdk = AdSdk.FACEBOOK;

    @Override
    public AdSdk getSdk() {
        return adSdk;
    }

    @Override
    public String resolveKey() {
        return AdapterVersionManager.INSTANCE.getVersionFromClass(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.facebook.ads.BuildConfig");
    }
}
