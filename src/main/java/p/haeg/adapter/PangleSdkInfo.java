/*
 * Reports Pangle as the SDK and asks AdapterVersionManager for the VERSION_NAME of Pangle's
 * BuildConfig. It waits for verification only when that BuildConfig class is present at runtime.
 */
package p.haeg.adapter;

import com.appharbr.sdk.engine.AdSdk;
import com.bytedance.sdk.openadsdk.BuildConfig;

public final class PangleSdkInfo
        extends SdkAdapterBase {
    public final AdSdk sdk = AdSdk.PANGLE;

    @Override
    public AdSdk getSdk() {
        return this.sdk;
    }

    @Override
    public String resolveKey() {
        return AdapterVersionManager.INSTANCE.getVersionFromClass(BuildConfig.class, "VERSION_NAME");
    }

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.bytedance.sdk.openadsdk.BuildConfig");
    }
}
