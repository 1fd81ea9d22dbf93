/*
 * Starts the engine and registers publisher ads with it, passing each call on to the AdSdkManager
 * singleton. initialize must run first: it stores the application context, sets the configuration
 * on the cache, the session and the manager, then starts the manager's timed initialization. Until
 * then addInterstitial builds no adapter, so ads load unverified. Verdicts and removals are looked
 * up by the ad object together with a format.
 */
package com.appharbr.sdk.engine;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationCache;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener;
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import p.haeg.adapter.AdIntegrationException;
import p.haeg.adapter.AdLifecycle;
import p.haeg.adapter.AdReferenceRegistry;
import p.haeg.adapter.AdSdkManager;
import p.haeg.adapter.ErrorLogger;
import p.haeg.adapter.InterstitialAdFactory;
import p.haeg.adapter.LocalStorage;
import p.haeg.adapter.MediationParams;
import p.haeg.adapter.SessionInfo;

/**
 * The engine's public entry: the publisher starts it once and hands it each interstitial and
 * native ad; every call is passed on to AdSdkManager.
 */
public final class AppHarbr {
    /** How long the engine waits for its remote configuration on start, in milliseconds. */
    private static final long INIT_TIMEOUT_MS = 10_000L;

    /**
     * Volatile because initialize may run on one thread while ad calls read this field on others.
     * It stays null until initialize runs.
     */
    private static volatile Context context;

    private AppHarbr() {
    }

    public static void initialize(@NonNull Application application, @NonNull AHSdkConfiguration configuration,
                                  @Nullable OnAppHarbrInitializationCompleteListener listener) {
        // Set first, because addInterstitial checks it. The application context outlives any
        // activity, so holding it in a static field keeps no screen alive.
        context = application.getApplicationContext();
        LocalStorage.getInstance(context);
        ConfigurationCache.setConfiguration(configuration);
        SessionInfo.INSTANCE.setApiKey(configuration.getApiKey());
        // The configuration is handed over before initializeWithTimeout, so the manager already
        // holds it when that call starts.
        AdSdkManager.INSTANCE.setConfiguration(configuration);
        AdSdkManager.INSTANCE.initializeWithTimeout(INIT_TIMEOUT_MS, listener);
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    /**
     * Reports the manager's flag, not whether initialize was called.
     */
    public static boolean isInitialized() {
        return AdSdkManager.INSTANCE.getInitialized().get();
    }

    /** The manager of directly mediated ads, when mediation is integrated. */
    @Nullable
    public static AdQualityAdapterManager useAsDirectMediation() {
        // Null when the manager holds no mediation manager.
        return AdSdkManager.INSTANCE.getMediationAdQualityManager();
    }

    /**
     * Registers an AdMob interstitial before it loads, under the key of the ad object, with the adapter
     * the engine builds for its network, and gives back the load callback to load it with: the
     * adapter's, which verifies the ad and passes each event on to the publisher's. Without an
     * adapter (or before the engine is initialized) the ad loads unverified with the publisher's
     * own callback.
     */
    @NonNull
    public static InterstitialAdLoadCallback addInterstitial(@NonNull AdSdk adSdk, @NonNull AHAdMobInterstitialAd ad,
                                                             @NonNull InterstitialAdLoadCallback loadCallback,
                                                             @Nullable AHListener<AHAdMobInterstitialAd> listener) {
        // Stays null when the engine isn't initialized or the factory throws. In the second case
        // the error is logged and the ad is still registered.
        AdLifecycle lifecycle = null;
        // Before initialize the engine holds no storage, so the ad loads unverified.
        if (context != null) {
            try {
                lifecycle = InterstitialAdFactory.createInterstitial(new MediationParams(adSdk, ad, null, loadCallback, listener, null));
            } catch (AdIntegrationException e) {
                ErrorLogger.log(e);
            }
        }
        // Registration happens in both cases, with lifecycle possibly null.
        AdSdkManager.INSTANCE.registerAd(AdReferenceRegistry.keyOf(ad), AdFormat.INTERSTITIAL, lifecycle);
        // Only an adapter whose ad object is an InterstitialAdLoadCallback replaces the
        // publisher's callback. Any other object, or no adapter, falls back to loadCallback.
        return lifecycle != null && lifecycle.getAdObject() instanceof InterstitialAdLoadCallback
                ? (InterstitialAdLoadCallback) lifecycle.getAdObject() : loadCallback;
    }

    @NonNull
    public static AdResult getInterstitialResult(@Nullable Object ad) {
        // A null ad is accepted here and passed straight to the manager.
        return AdSdkManager.INSTANCE.getAdResult(ad, AdFormat.INTERSTITIAL);
    }

    public static void removeInterstitial(@Nullable Object ad) {
        AdSdkManager.INSTANCE.removeAd(ad, AdFormat.INTERSTITIAL);
    }

    /** Registers a loaded native ad and gives its verdict. */
    @NonNull
    public static AdResult shouldBlockNativeAd(@NonNull AdSdk adSdk, @NonNull Object nativeAd, @Nullable String adUnitId) {
        // Registers the ad and reads its verdict at once, so the result is whatever the manager
        // holds for this ad at the moment of the call.
        AdSdkManager.INSTANCE.registerAd(AdReferenceRegistry.keyOf(nativeAd), AdFormat.NATIVE);
        return AdSdkManager.INSTANCE.getAdResult(nativeAd, AdFormat.NATIVE);
    }
}
