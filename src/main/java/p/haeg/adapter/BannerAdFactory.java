/*
 * Maps a mediation platform to the banner ad type it uses, checking listener or container
 * requirements for some platforms. It then writes the type and the BANNER format into the params
 * and creates the adapter from them. Integration problems surface as AdIntegrationException,
 * thrown either by AdValidator or by the checks here. Mediation values with no case are rejected.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

public class BannerAdFactory {
    /**
     * Returns whatever AdValidator.createAdapter returns, which may be null. The params object is
     * mutated, but only after the switch completes, so a thrown exception leaves its type and
     * format untouched.
     */
    @Nullable
    public static AdLifecycle createBanner(MediationParams mediationParams) throws AdIntegrationException {
        final RewardedAdType adType;
        switch (mediationParams.getMediation()) {
            case AUTOMATTIC:
                adType = RewardedAdType.AUTOMATTIC_BANNER;
                break;
            case FYBER:
                // Fyber needs both a valid listener config and an ad object that is a
                // FyberBannerWrapper. Either failure throws before any type is chosen.
                AdValidator.validateConfig(mediationParams,
                        "Fyber Banner Ad Integration must have 'BannerListener' listener");
                if (!(mediationParams.getAdObject() instanceof FyberBannerWrapper)) {
                    throw new AdIntegrationException(
                            "Fyber Banner Ad Integration must have 'FyberBannerWrapper' container View"
                    );
                } else {
                    adType = RewardedAdType.FYBER_BANNER;
                }
                break;
            case ADCOLONY:
                // Only Fyber, AdColony, Pangle and Facebook go through validateConfig here. Each
                // passes a message naming the listener that integration requires.
                AdValidator.validateConfig(mediationParams,
                        "AdColony Banner Ad Integration must have 'AdColonyAdViewListener' listener");
                adType = RewardedAdType.ADCOLONY_BANNER;
                break;
            case ADMOB:
                adType = RewardedAdType.ADMOB_BANNER;
                break;
            case ADMOST:
                adType = RewardedAdType.ADMOST_BANNER;
                break;
            case UNITY:
                adType = RewardedAdType.UNITY_BANNER;
                break;
            case IRONSOURCE:
                adType = RewardedAdType.IRONSOURCE_BANNER;
                break;
            case VUNGLE:
                adType = RewardedAdType.VUNGLE_BANNER;
                break;
            // MAX and APPLOVIN share one banner type.
            case MAX:
            case APPLOVIN:
                adType = RewardedAdType.MAX_BANNER;
                break;
            case CUSTOM:
                adType = RewardedAdType.CUSTOM_BANNER;
                break;
            case PREBID:
                adType = RewardedAdType.PREBID_BANNER;
                break;
            case XMEDIATOR:
                adType = RewardedAdType.XMEDIATOR_BANNER;
                break;
            case MESON:
                adType = RewardedAdType.MESON_BANNER;
                break;
            case MYTARGET:
                adType = RewardedAdType.MYTARGET_BANNER;
                break;
            case PANGLE:
                AdValidator.validateConfig(mediationParams,
                        "Pangle Banner Ad Integration must have [PAGBannerAdLoadListener]");
                adType = RewardedAdType.PANGLE_BANNER;
                break;
            case FACEBOOK:
                AdValidator.validateConfig(mediationParams,
                        "Facebook Banner Ad Integration must have 'AdListener' listener");
                adType = RewardedAdType.FACEBOOK_BANNER;
                break;
            case GAM:
                adType = RewardedAdType.GAM_BANNER;
                break;
            case MINTEGRAL:
                adType = RewardedAdType.MINTEGRAL_BANNER;
                break;
            case YANDEX:
                adType = RewardedAdType.YANDEX_BANNER;
                break;
            case APPODEAL:
                adType = RewardedAdType.APPDEAL_BANNER;
                break;
            case INMOBI:
                adType = RewardedAdType.INMOBI_BANNER;
                break;
            // Any mediation value without a case throws, with that value in the message.
            default:
                throw new AdIntegrationException("Unexpected value: " + mediationParams.getMediation());
        }
        // Type and format are stored on the params so createAdapter can read them from the same
        // object.
        mediationParams.setAdType(adType);
        mediationParams.setAdFormat(AdFormat.BANNER);
        return AdValidator.createAdapter(mediationParams);
    }
}
