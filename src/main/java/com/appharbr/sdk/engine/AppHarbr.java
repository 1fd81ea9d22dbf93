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

import p.haeg.adapter.AdLifecycle;
import p.haeg.adapter.AdSdkManager;
import p.haeg.adapter.AdValidator;
import p.haeg.adapter.ErrorLogger;
import p.haeg.adapter.LocalStorage;
import p.haeg.adapter.MediationParams;

/**
 * The engine's public entry: the publisher starts it once and hands it each interstitial and
 * native ad; every call is passed on to AdSdkManager and the engine's adapters.
 */
public final class AppHarbr {
    /** How long the engine waits for its remote configuration on start, in milliseconds. */
    private static final long INIT_TIMEOUT_MS = 10_000L;

    private static volatile Context context;

    private AppHarbr() {
    }

    public static void initialize(@NonNull Application application, @NonNull AHSdkConfiguration configuration,
                                  @Nullable OnAppHarbrInitializationCompleteListener listener) {
        context = application.getApplicationContext();
        LocalStorage.getInstance(context);
        ConfigurationCache.setConfiguration(configuration);
        AdSdkManager.INSTANCE.setConfiguration(configuration);
        AdSdkManager.INSTANCE.initializeWithTimeout(INIT_TIMEOUT_MS, listener);
    }

    @Nullable
    public static Context getContext() {
        return context;
    }

    public static boolean isInitialized() {
        return AdSdkManager.INSTANCE.getInitialized().get();
    }

    /** The manager of directly mediated ads, when mediation is integrated. */
    @Nullable
    public static AdQualityAdapterManager useAsDirectMediation() {
        return AdSdkManager.INSTANCE.getMediationAdQualityManager();
    }

    /**
     * Registers an interstitial before it loads and gives the load callback to load it with; it
     * hands every event on to the publisher's callback. Without an adapter for the ad, the
     * publisher's own callback is given back.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <T, C> C addInterstitial(@NonNull AdSdk adSdk, @NonNull T ad, @NonNull C loadCallback,
                                           @Nullable AHListener<T> listener) {
        AdLifecycle adapter = createAdapter(adSdk, ad, loadCallback, listener, AdFormat.INTERSTITIAL, null);
        Object wrapped = adapter != null ? adapter.getAdView() : null;
        return wrapped != null ? (C) wrapped : loadCallback;
    }

    @NonNull
    public static AdResult getInterstitialResult(@Nullable Object ad) {
        return AdSdkManager.INSTANCE.getAdResult(ad, AdFormat.INTERSTITIAL);
    }

    public static void removeInterstitial(@Nullable Object ad) {
        AdSdkManager.INSTANCE.removeAd(ad, AdFormat.INTERSTITIAL);
    }

    /** Verifies a loaded native ad and gives its verdict. */
    @NonNull
    public static AdResult shouldBlockNativeAd(@NonNull AdSdk adSdk, @NonNull Object nativeAd, @Nullable String adUnitId) {
        createAdapter(adSdk, nativeAd, null, null, AdFormat.NATIVE, adUnitId);
        return AdSdkManager.INSTANCE.getAdResult(nativeAd, AdFormat.NATIVE);
    }

    @Nullable
    private static AdLifecycle createAdapter(@NonNull AdSdk adSdk, @NonNull Object ad, @Nullable Object adListener,
                                             @Nullable AHListener<?> listener, @NonNull AdFormat adFormat,
                                             @Nullable String adUnitId) {
        try {
            MediationParams params = new MediationParams(adSdk, ad, null, adListener, listener, adUnitId);
            params.setAdFormat(adFormat);
            return AdValidator.createAdapter(params);
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
