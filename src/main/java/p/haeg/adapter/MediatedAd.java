/*
 * Contract for a tracked ad session. Mediation callbacks report load, impression, click, close and
 * stop events, while getters expose the result, verification status, SDK and event context.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;

public interface MediatedAd {

    AdResult getResult();

    VerificationStatus getVerificationStatus();

    void show();

    void onAdLoaded(@Nullable Object ad);

    void onAdClicked();

    void onAdClosed();

    void onStop();

    void onAdImpression();

    void resume();

    AdSdk getAdSdk();

    @NonNull
    AdNetworkParams getEventContext();

    void setAdObject(@Nullable Object ad);

    void releaseResources();
}
