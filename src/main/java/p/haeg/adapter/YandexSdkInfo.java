/*
 * Reports Yandex as the SDK and waits for verification only when the Yandex MobileAds class is
 * present. The Yandex library version serves as the key.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.yandex.mobile.ads.common.MobileAds;

public class YandexSdkInfo extends SdkAdapterBase {

    @Override
    public boolean shouldWaitForVerification() {
        return ClassChecker.isClassAvailable("com.yandex.mobile.ads.common.MobileAds");
    }

    @NonNull
    @Override
    public String resolveKey() {
        return MobileAds.getLibraryVersion();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.YANDEX;
    }
}
