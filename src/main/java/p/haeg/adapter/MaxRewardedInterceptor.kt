package p.haeg.adapter

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.adapters.MediationAdapterBase

/**
 * Reward interceptor for AppLovin MAX rewarded ads.
 *
 * **Handles:** [MaxRewardedAdListener.onUserRewarded] callbacks, forwarding the reward
 * together with the stored [MaxAd] to the listener.
 *
 * **Reward lookup:** the [MaxReward] is resolved from the ad object through a
 * [MediationAdapterBase], both with [AdCidType.UNCACHEABLE].
 *
 * **Availability guard:** Construction is gated on class availability checks for
 * `MaxRewardedAdapterListener`, [MaxReward], and [MediationAdapterBase]
 * via the companion object [create] factory.
 *
 * @param mediationRewardInterceptorParams Parameters containing the lookup configuration,
 *   the ad object reference, and the listener reference.
 * @see [MaxRewardedAdListener]
 * @see [MaxReward]
 */
internal class MaxRewardedInterceptor(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>) :
    RewardMediatorBase<MaxRewardedAdListener, MaxReward?>(mediationRewardInterceptorParams) {

    /**
     * Nothing is forwarded when the reward is null, the stored ad reference is cleared, or the
     * stored object is not a MaxAd.
     */
    override fun onResult(listener: MaxRewardedAdListener, reward: MaxReward?) {
        if (reward == null) return
        // Despite its name, this value is the MaxAd passed to the listener.
        val className = mediationRewardInterceptorParams.weakRefOfAd.get() as? MaxAd ?: return
        listener.onUserRewarded(className, reward)
    }

    override fun toRightValue(ad: Any?): MaxReward? {
        // The lookup has two steps. The adapter is resolved from the ad using `preRiMd`, then the
        // reward is resolved from that adapter using `riMd`.
        val mediationAdapterBase = AdObjectFactory.findObject(
            AdCidType.UNCACHEABLE,
            MediationAdapterBase::class.java,
            ad,
            mediationRewardInterceptorParams.config.preRiMd
        ) as MediationAdapterBase?
        return AdObjectFactory.findObject(
            AdCidType.UNCACHEABLE,
            MaxReward::class.java,
            mediationAdapterBase,
            mediationRewardInterceptorParams.config.riMd
        ) as MaxReward?
    }

    override fun toLeftValue(ad: Any?): MaxRewardedAdListener? {
        // Returns null when no listener reference was given or its referent is gone.
        return mediationRewardInterceptorParams.weakRefOfRewardListener?.get()
    }

    companion object Factory {
        /**
         * Creates a [MaxRewardedInterceptor] if the required AppLovin MAX
         * classes are available at runtime.
         *
         * @param mediationRewardInterceptorParams Parameters for this interceptor.
         * @return A new interceptor instance, or null if classes are missing.
         */
        fun create(mediationRewardInterceptorParams: MediationRewardInterceptorParams<MaxRewardedAdListener>): MaxRewardedInterceptor? {
            // All three classes must be present at runtime, checked by name. If any one is
            // missing, no interceptor is built and null is returned.
            return if (ClassChecker.isClassAvailable("com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener") && ClassChecker.isClassAvailable(
                    "com.applovin.mediation.MaxReward"
                ) && ClassChecker.isClassAvailable("com.applovin.mediation.adapters.MediationAdapterBase")
            ) {
                MaxRewardedInterceptor(mediationRewardInterceptorParams)
            } else null
        }
    }

}
