/*
 * Maps the mediation platform in MediationParams to a rewarded ad type, stores that type on the
 * params and returns the adapter built by AdValidator.createAdapter. Some platforms pass a
 * validateConfig check before mapping and one does so only conditionally. The switch is the only
 * place the type is chosen.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RewardedAdFactory {

    @Nullable
    public static AdLifecycle createRewardedAd(@NonNull MediationParams params) throws AdIntegrationException {
        RewardedAdType rewardedAdType;
        switch (params.getMediation()) {
            case MESON:
                rewardedAdType = RewardedAdType.MESON_REWARDED;
                break;
            case XMEDIATOR:
                rewardedAdType = RewardedAdType.XMEDIATOR_REWARDED;
                break;
            case ADMOST:
                rewardedAdType = RewardedAdType.ADMOST_REWARDED;
                break;
            case IRONSOURCE:
                // Platforms with an AdValidator.validateConfig(params, message) call fail with that message
                // when the required listener or instance is absent; the rest are accepted without
                // this check.
                AdValidator.validateConfig(params, "IronSource Rewarded Ad Integration must have 'RewardedVideoListener' listener");
                rewardedAdType = RewardedAdType.IRONSOURCE_REWARDED;
                break;
            case PREBID:
                rewardedAdType = RewardedAdType.PREBID_REWARDED;
                break;
            case INMOBI:
                rewardedAdType = RewardedAdType.INMOBI_REWARDED;
                break;
            // These two labels share one case body, so both get the same check and the same type.
            case MAX:
            case APPLOVIN:
                AdValidator.validateConfig(params, "AppLovin Rewarded Ad Integration must have 'MaxRewardedAdListener' listener");
                rewardedAdType = RewardedAdType.MAX_REWARDED_AD;
                break;
            case FACEBOOK:
                AdValidator.validateConfig(params, "Facebook Rewarded Video Ad Integration must have 'RewardedVideoAd' instance");
                rewardedAdType = RewardedAdType.FACEBOOK_REWARDED_AD;
                break;
            case PANGLE:
                AdValidator.validateConfig(params, "Pangle Rewarded Video Ad Integration must have [PAGRewardedAdLoadListener]");
                rewardedAdType = RewardedAdType.PANGLE_REWARDED;
                break;
            case GAM:
                AdValidator.validateConfig(params, "GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                rewardedAdType = RewardedAdType.GAM_REWARDED_AD;
                break;
            case FYBER:
                AdValidator.validateConfig(params, "Fyber Rewarded Video Ad Integration must have 'FyberRewardedAd' instance");
                rewardedAdType = RewardedAdType.FYBER_REWARDED_AD;
                break;
            case UNITY:
                AdValidator.validateConfig(params, "Unity Rewarded Video Ad Integration must have 'UnityRewardedAd' instance");
                rewardedAdType = RewardedAdType.UNITY_REWARDED_AD;
                break;
            case VUNGLE:
                AdValidator.validateConfig(params, "Vungle Rewarded Video Ad Integration must have [com.vungle.ads.BaseAdListener]");
                rewardedAdType = RewardedAdType.VUNGLE_REWARDED_AD;
                break;
            case YANDEX:
                // The listener check runs only when AdapterVersionManager reports that direct
                // mediation is not integrated; the type is chosen in both cases.
                if (!AdapterVersionManager.INSTANCE.isDirectMediationIntegrated()) {
                    AdValidator.validateConfig(params, "Yandex Rewarded Ad Integration must have [RewardedAdLoadListener]");
                }
                rewardedAdType = RewardedAdType.YANDEX_REWARDED;
                break;
            case MYTARGET:
                AdValidator.validateConfig(params, "MyTarget Rewarded Ad Integration must have [RewardedAdListener]");
                rewardedAdType = RewardedAdType.MYTARGET_REWARDED;
                break;
            case CUSTOM:
                rewardedAdType = RewardedAdType.CUSTOM_REWARDED;
                break;
            case MINTEGRAL:
                rewardedAdType = RewardedAdType.MINTEGRAL_REWARDED;
                break;
            case AUTOMATTIC:
                rewardedAdType = RewardedAdType.AUTOMATTIC_REWARDED;
                break;
            case ADMOB:
                AdValidator.validateConfig(params, "AdMob Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener");
                rewardedAdType = RewardedAdType.ADMOB_REWARDED_AD;
                break;
            case APPODEAL:
                rewardedAdType = RewardedAdType.APPDEAL_REWARDED;
                break;
            default:
                // Reached for any enum constant not listed above; the message includes the value
                // so the unmapped platform is visible.
                throw new AdIntegrationException("Unexpected value: " + params.getMediation());
        }
        // Set before createAdapter so the adapter is built from params that already carry the
        // chosen type.
        params.setAdType(rewardedAdType);
        return AdValidator.createAdapter(params);
    }

}
