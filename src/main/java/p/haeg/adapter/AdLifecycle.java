/*
 * Contract a mediation controller drives for one verified ad, from start through pause and resume
 * to releaseResources, exposing the ad's object, unit and results along the way.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdResult;

/**
 * The lifecycle of one verified ad as its mediation controller drives it: start, pause and
 * resume, its object, unit and results, and release.
 */
public interface AdLifecycle {
    void startAd();

    void pauseAd();

    void resumeAd();

    void onAdPrepared(@Nullable Object parameter);

    Object getAdObject();

    String getAdUnitId();

    @NonNull
    AdResult getAdResultStatus();

    AdResult getVerificationResult();

    void releaseResources();
}
