/*
 * Picks the adapter that wraps a mediated ad. createAdapter switches on the ad type in the params
 * and builds the matching network and format class, sometimes choosing by the ad object's runtime
 * class or by whether Yandex direct mediation is integrated. A missing ad type throws
 * AdIntegrationException. An unmatched type, an ad object of neither expected class, or any
 * Throwable from a constructor ends in a null return, and only the Throwable is logged.
 * validateConfig is a separate check that fails when the params carry no ad listener.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

public class AdValidator {
    /**
     * Builds a new adapter on every call with nothing cached, so two calls with the same params
     * give two adapters.
     */
    @Nullable
    public static AdLifecycle createAdapter(@NonNull MediationParams params) throws AdIntegrationException {
        // A null type cannot be switched on, since that would throw NullPointerException, so it is
        // rejected up front with the checked exception.
        if (params.getAdType() == null) {
            throw new AdIntegrationException("Couldn't find correct Ad Format Per SDK Network");
        }
        // Everything inside the try is caught by the Throwable handler, logged, and turned into
        // null, including an AdIntegrationException from an adapter constructor. Only the
        // null-type check above reaches callers.
        try {
            // Arrow cases do not fall through, and an ad type with no case here leaves the switch
            // and gives null.
            switch (params.getAdType()) {
                // Facebook formats map one-to-one to adapter classes without inspecting the ad
                // object.
                case FACEBOOK_BANNER -> {
                    return new FacebookBannerMediatorHandler(params);
                }
                case FACEBOOK_INTERSTITIAL -> {
                    return new FacebookInterstitialAdapter(params);
                }
                case FACEBOOK_REWARDED_AD -> {
                    return new FacebookRewardedMediatorHandler(params);
                }
                case FACEBOOK_NATIVEAD -> {
                    return new FacebookNativeAdapter(params);
                }
                case FACEBOOK_NATIVE_BANNER_AD -> {
                    return new FacebookNativeBannerWrapper(params);
                }
                case ADMOB_INTERSTITIAL -> {
                    // The ad object's runtime class decides the adapter. AHAdMobInterstitialAd is
                    // tested first, so an object matching both types gets
                    // AdMobInterstitialAdapter2. If the object is neither type, the block ends
                    // without returning and, with no fall-through, the method returns null rather
                    // than reaching the ADMOB_BANNER case.
                    if (params.getAdObject() instanceof AHAdMobInterstitialAd) {
                        return new AdMobInterstitialAdapter2(params);
                    }
                    if (params.getAdObject() instanceof InterstitialAd) {
                        return new InterstitialAdapter(params);
                    }
                }
                case ADMOB_BANNER -> {
                    return new AdMobBannerAd(params);
                }
                case ADMOB_NATIVEAD -> {
                    // AdMob and GAM native ads share AdMobNativeAdapter and differ only in the
                    // reflection id set passed in.
                    return new AdMobNativeAdapter(params, new AdmobGamNativeAdReflectionIds(AdCidType.ADMOB_NATIVE_JSON, null, null));
                }
                case ADMOB_REWARDED_AD -> {
                    return new RewardedAdWrapper(params);
                }
                case ADMOB_REWARDED_INTERSTITIAL_AD -> {
                    return new AdMobRewardedInterstitialMediatorHandler(params);
                }
                // Custom native AdMob ads use AdMobNativeCustomAdapter with the custom-ad JSON id.
                // The GAM native cases further down reuse both native classes with GAM ids.
                case ADMOB_NATIVE_CUSTOM_AD -> {
                    return new AdMobNativeCustomAdapter(params, new AdmobGamNativeAdReflectionIds(AdCidType.ADMOB_NATIVE_CUSTOM_AD_JSON, null, null));
                }

                // AppLovin MAX covers four formats, each with its own wrapper built straight from
                // the params.
                case MAX_INTERSTITIAL -> {
                    return new MaxInterstitialWrapper(params);
                }
                case MAX_BANNER -> {
                    return new MaxBannerWrapper(params);
                }
                case MAX_REWARDED_AD -> {
                    return new MaxRewardedAdWrapper(params);
                }
                case MAX_NATIVE_AD -> {
                    return new MaxNativeAdHandler(params);
                }

                case YANDEX_INTERSTITIAL -> {
                    // For each Yandex format the direct-mediation controller is chosen only when
                    // direct mediation is integrated; otherwise the listener-wrapping adapter is built.
                    return AdapterVersionManager.INSTANCE.isDirectMediationIntegrated() ? new YandexVerificationAdapter(params) : new YandexInterstitialAdapter2(params);
                }
                case YANDEX_BANNER -> {
                    return AdapterVersionManager.INSTANCE.isDirectMediationIntegrated() ? new YandexBannerVerificationAdapter(params) : new YandexBannerAdapter(params);
                }
                case YANDEX_REWARDED -> {
                    return AdapterVersionManager.INSTANCE.isDirectMediationIntegrated() ? new YandexRewardedHandler(params) : new YandexRewardedAdapter(params);
                }

                case CUSTOM_INTERSTITIAL -> {
                    return new CustomMediationAdapter(params);
                }
                case CUSTOM_BANNER -> {
                    return new CustomBannerAdapter(params);
                }
                case CUSTOM_REWARDED -> {
                    return new CustomMediationRewardedAdapter(params);
                }

                case MESON_BANNER -> {
                    return new MesonBannerAd(params);
                }
                case MESON_INTERSTITIAL -> {
                    return new MesonAdapter(params);
                }
                case MESON_REWARDED -> {
                    return new MesonRewardedAdapter(params);
                }

                case IRONSOURCE_REWARDED -> {
                    return new IronSourceRewardedAdapter(params);
                }
                case IRONSOURCE_BANNER -> {
                    return new IronSourceBannerAdapter(params);
                }
                case IRONSOURCE_INTERSTITIAL -> {
                    return new IronSourceInterstitialAdapter(params);
                }

                case APPDEAL_REWARDED -> {
                    return new AppodealRewardedAdapter(params);
                }
                case APPDEAL_INTERSTITIAL -> {
                    return new AppodealInterstitialAdapter(params);
                }
                case APPDEAL_BANNER -> {
                    return new AppodealBannerAdapter(params);
                }

                case AUTOMATTIC_REWARDED -> {
                    return new AutomatticRewardedAdapter(params);
                }
                case AUTOMATTIC_INTERSTITIAL -> {
                    return new AutomatticInterstitialAdapter(params);
                }
                case AUTOMATTIC_BANNER -> {
                    return new AutomatticBannerAdapter(params);
                }

                case PANGLE_INTERSTITIAL -> {
                    return new PangleInterstitialMediatorHandler(params);
                }
                case PANGLE_BANNER -> {
                    return new PangleBannerAdapter2(params);
                }
                case PANGLE_REWARDED -> {
                    return new PangleRewardedHandler(params);
                }
                case PANGLE_NATIVE -> {
                    return new PangleNativeAdapter(params);
                }

                case FYBER_INTERSTITIAL -> {
                    return new FyberInterstitialAdapter(params);
                }
                case FYBER_BANNER -> {
                    return new FyberBannerAdapter(params);
                }
                case FYBER_REWARDED_AD -> {
                    return new FyberRewardedAdapter(params);
                }

                // Unity has only a banner case in this switch. UnityBannerAdapter swaps the
                // BannerView listener for a proxy during construction.
                case UNITY_BANNER -> {
                    return new UnityBannerAdapter(params);
                }

                case MINTEGRAL_BANNER -> {
                    return new MintegralBannerAdapter(params);
                }
                case MINTEGRAL_INTERSTITIAL -> {
                    // As with AdMob interstitials, the ad object's class decides, and
                    // MBInterstitialVideoHandler is checked before MBInterstitialHandler. An
                    // object of neither type leaves the switch and yields null instead of running
                    // the MINTEGRAL_REWARDED case.
                    if (params.getAdObject() instanceof MBInterstitialVideoHandler) {
                        return new MintegralInterstitialVideoAd(params);
                    }
                    if (params.getAdObject() instanceof MBInterstitialHandler) {
                        return new MintegralInterstitialAdapter(params);
                    }
                }
                case MINTEGRAL_REWARDED -> {
                    return new MintegralRewardedAdapter(params);
                }
                case MINTEGRAL_NATIVEAD -> {
                    return new MintegralNativeAdapter(params);
                }

                // AdMost rewarded is built as AdMostMediationHandler, while banner and
                // interstitial have adapter classes. The AdColony cases after it cover banner and
                // interstitial only.
                case ADMOST_BANNER -> {
                    return new AdMostBannerAdapter(params);
                }
                case ADMOST_INTERSTITIAL -> {
                    return new AdmostInterstitialAdapter(params);
                }
                case ADMOST_REWARDED -> {
                    return new AdMostMediationHandler(params);
                }
                case ADCOLONY_INTERSTITIAL -> {
                    return new AdColonyInterstitialAdapter(params);
                }
                case ADCOLONY_BANNER -> {
                    return new AdColonyBannerAdapter(params);
                }

                // The XMediator cases build verifier and handler classes, still chosen by ad type
                // alone.
                case XMEDIATOR_BANNER -> {
                    return new AdVerificationHandler(params);
                }
                case XMEDIATOR_INTERSTITIAL -> {
                    return new InterstitialMediationVerifier(params);
                }
                case XMEDIATOR_REWARDED -> {
                    return new XMediatorAdVerifier(params);
                }

                // Prebid has four formats in this switch; PREBID_NATIVE sits further down with the
                // MyTarget cases.
                case PREBID_BANNER -> {
                    return new PrebidBannerAdapter2(params);
                }

                case PREBID_INTERSTITIAL -> {
                    return new PrebidInterstitialAdapter(params);
                }

                case PREBID_REWARDED -> {
                    return new PrebidRewardedAdapter(params);
                }

                case INMOBI_REWARDED -> {
                    return new InMobiRewardedInterstitialAdapter(params);
                }
                case INMOBI_INTERSTITIAL -> {
                    return new InMobiInterstitialMediatorHandler(params);
                }
                case INMOBI_BANNER -> {
                    return new InMobiBannerAdapter(params);
                }
                case INMOBI_NATIVE -> {
                    return new InMobiNativeMediatorHandler(params);
                }

                // MyTarget covers banner, interstitial, rewarded and native, each with its own
                // class.
                case MYTARGET_BANNER -> {
                    return new MyTargetBannerMediatorHandler(params);
                }
                case MYTARGET_INTERSTITIAL -> {
                    return new MyTargetInterstitialMediatorHandler(params);
                }
                case MYTARGET_REWARDED -> {
                    return new MyTargetRewardedHandler(params);
                }
                case MYTARGET_NATIVE -> {
                    return new MyTargetNativeAdapter(params);
                }
                case PREBID_NATIVE -> {
                    return new PrebidNativeAdapter(params);
                }
                // GAM formats mostly have their own classes, but GAM native and native custom
                // reuse the AdMob native classes with GAM reflection ids.
                case GAM_REWARDED_AD -> {
                    return new GamRewardedAdapter2(params);
                }
                case GAM_REWARDED_INTERSTITIAL_AD -> {
                    return new RewardedInterstitialMediator(params);
                }
                case GAM_INTERSTITIAL -> {
                    return new GamInterstitialAdapter(params);
                }
                case GAM_BANNER -> {
                    return new GamBannerAdapter(params);
                }
                case GAM_NATIVEAD -> {
                    return new AdMobNativeAdapter(params, new AdmobGamNativeAdReflectionIds(AdCidType.GAM_NATIVE_JSON, null, null));
                }
                case GAM_NATIVE_CUSTOM_AD -> {
                    return new AdMobNativeCustomAdapter(params, new AdmobGamNativeAdReflectionIds(AdCidType.GAM_NATIVE_CUSTOM_AD_JSON, null, null));
                }
            }
        } catch (Throwable throwable) {
            // Constructor failures are logged here, and the caller sees only null.
            ErrorLogger.log(throwable);
        }
        return null;
    }

    /**
     * Throws with the caller's errorText when the params have no ad listener. It checks neither
     * the ad type nor the ad object.
     */
    public static void validateConfig(@NonNull MediationParams mediationParams, String errorText) throws AdIntegrationException {
        if (mediationParams.getAdListener() == null) {
            throw new AdIntegrationException(errorText);
        }
    }
}
