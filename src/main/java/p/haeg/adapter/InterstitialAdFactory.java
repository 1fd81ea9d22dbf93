/*
 * Chooses the interstitial ad type for the mediation platform named in the parameters. It stores
 * that type and the INTERSTITIAL format on the parameters, then asks AdValidator to build the
 * adapter. Most platforms first go through AdValidator.validateConfig with a message naming the
 * listener that integration needs; ADMOST, APPODEAL, AUTOMATTIC, CUSTOM, INMOBI, MESON, XMEDIATOR
 * and MINTEGRAL skip the check. Any platform not listed throws AdIntegrationException. The type
 * and format are set before createAdapter, so it receives parameters that already carry them.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class InterstitialAdFactory {

    @Nullable
    public static AdLifecycle createInterstitial(@NonNull MediationParams mediation) throws AdIntegrationException {
        RewardedAdType adType;
        switch (mediation.getMediation()) {
            case ADCOLONY:
                AdValidator.validateConfig(mediation, "AcColony Interstitial Ad Integration must have 'AdColonyInterstitialListener' listener");
                adType = RewardedAdType.ADCOLONY_INTERSTITIAL;
                // ADCOLONY is the only case that also puts an ad object, a new
                // AdColonyInterstitialWrapper, into the parameters.
                mediation.setAdObject(new AdColonyInterstitialWrapper());
                break;
            case ADMOB:
                AdValidator.validateConfig(mediation, "AdMob Interstitial Ad Integration must have 'InterstitialAdLoadCallback' listener");
                adType = RewardedAdType.ADMOB_INTERSTITIAL;
                break;
            case ADMOST:
                adType = RewardedAdType.ADMOST_INTERSTITIAL;
                break;
            case APPODEAL:
                adType = RewardedAdType.APPDEAL_INTERSTITIAL;
                break;
            case AUTOMATTIC:
                adType = RewardedAdType.AUTOMATTIC_INTERSTITIAL;
                break;
            case CUSTOM:
                adType = RewardedAdType.CUSTOM_INTERSTITIAL;
                break;
            case FACEBOOK:
                AdValidator.validateConfig(mediation, "Facebook Interstitial Ad Integration must have 'InterstitialAdExtendedListener' listener");
                adType = RewardedAdType.FACEBOOK_INTERSTITIAL;
                break;
            case FYBER:
                AdValidator.validateConfig(mediation, "Fyber Interstitial Ad Integration must have 'InterstitialListener' listener");
                adType = RewardedAdType.FYBER_INTERSTITIAL;
                break;
            case GAM:
                AdValidator.validateConfig(mediation, "GAM Interstitial Ad Integration must have 'AdManagerInterstitialAdLoadCallback' listener");
                adType = RewardedAdType.GAM_INTERSTITIAL;
                break;
            case IRONSOURCE:
                AdValidator.validateConfig(mediation, "IronSource Interstitial Ad Integration must have 'InterstitialListener' listener");
                adType = RewardedAdType.IRONSOURCE_INTERSTITIAL;
                break;
            case INMOBI:
                adType = RewardedAdType.INMOBI_INTERSTITIAL;
                break;
            case MAX:
            // MAX and APPLOVIN share one check and one ad type.
            case APPLOVIN:
                AdValidator.validateConfig(mediation, "Applovin Interstitial Ad Integration must have 'MaxAdViewAdListener' listener");
                adType = RewardedAdType.MAX_INTERSTITIAL;
                break;
            case MESON:
                adType = RewardedAdType.MESON_INTERSTITIAL;
                break;
            case XMEDIATOR:
                adType = RewardedAdType.XMEDIATOR_INTERSTITIAL;
                break;
            case MINTEGRAL:
                adType = RewardedAdType.MINTEGRAL_INTERSTITIAL;
                break;
            case UNITY:
                AdValidator.validateConfig(mediation, "Unity Rewarded Video Ad Integration must have 'UnityInterstitialAd' instance");
                adType = RewardedAdType.UNITY_INTERSTITIAL;
                break;
            case VUNGLE:
                AdValidator.validateConfig(mediation, "Vungle Interstitial Ad Integration must have [com.vungle.ads.BaseAdListener]");
                adType = RewardedAdType.VUNGLE_INTERSTITIAL;
                break;
            case PREBID:
                AdValidator.validateConfig(mediation, "Prebid Interstitial Ad Integration must have 'InterstitialAdUnitListener' listener");
                adType = RewardedAdType.PREBID_INTERSTITIAL;
                break;
            case PANGLE:
                AdValidator.validateConfig(mediation, "Pangle Interstitial Ad Integration must have [PAGInterstitialAdLoadListener]");
                adType = RewardedAdType.PANGLE_INTERSTITIAL;
                break;
            case MYTARGET:
                AdValidator.validateConfig(mediation, "MyTarget Interstitial Ad Integration must have [InterstitialAdListener]");
                adType = RewardedAdType.MYTARGET_INTERSTITIAL;
                break;
            case YANDEX:
                // YANDEX is validated only when direct mediation is not integrated.
                if (!AdapterVersionManager.INSTANCE.isDirectMediationIntegrated()) {
                    AdValidator.validateConfig(mediation, "Yandex Interstitial Ad Integration must have [InterstitialAdLoadListener]");
                }
                adType = RewardedAdType.YANDEX_INTERSTITIAL;
                break;
            default:
                // Throwing here leaves the parameters without a type or format.
                throw new AdIntegrationException("Unexpected value: " + mediation.getMediation());
        }
        mediation.setAdType(adType);
        mediation.setAdFormat(AdFormat.INTERSTITIAL);
        return AdValidator.createAdapter(mediation);
    }
}
