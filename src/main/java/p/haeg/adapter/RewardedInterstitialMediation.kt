/*
 * Checks mediation params for a rewarded interstitial and passes them to AdValidator to build an
 * adapter. Only ADMOB and GAM are accepted, and each needs a non-null ad listener. Any other
 * mediation, or a missing listener, throws AdIntegrationException before the params are modified.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class RewardedInterstitialMediation {

    companion object {

        @Throws(AdIntegrationException::class)
        fun createRewardedInterstitial(mediationParams: MediationParams): AdLifecycle? {
            // For example, GAM with a listener gives GAM_REWARDED_INTERSTITIAL_AD, while GAM
            // without one throws.
            val rewardedAdType = when (mediationParams.mediation) {
                AdSdk.ADMOB -> {
                    if (mediationParams.adListener == null) {
                        throw AdIntegrationException("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                    }
                    RewardedAdType.ADMOB_REWARDED_INTERSTITIAL_AD
                }

                AdSdk.GAM -> {
                    if (mediationParams.adListener == null) {
                        throw AdIntegrationException("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                    }
                    RewardedAdType.GAM_REWARDED_INTERSTITIAL_AD
                }

                else -> throw AdIntegrationException("Unsupported Mediation: ${mediationParams.mediation}")
            }

            // The caller's params object is changed in place, so it still carries the chosen type
            // and the REWARDED_INTERSTITIAL format after this call.
            mediationParams.adType = rewardedAdType
            mediationParams.adFormat = AdFormat.REWARDED_INTERSTITIAL
            return AdValidator.createAdapter(mediationParams)
        }
    }
}
