/*
 * Routes the Google Mobile Ads user-reward callback through the mediator base before it reaches
 * the app's own listener. toLeftValue builds a wrapping listener, keeps the original one, and uses
 * reflection to write the wrapper into the target object's listener-typed fields. toRightValue
 * reads the ad's RewardItem later on the main dispatcher into rightValue. The listener field is
 * shared across threads, and reset clears it.
 */
package p.haeg.adapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd

internal class GoogleRewardInterceptor(
    mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>,
) : RewardMediatorBase<OnUserEarnedRewardListener, RewardItem?>(
    mediationRewardInterceptorParams
) {

    /**
     * The app's original listener as found by AdObjectFactory; null when the factory returned
     * nothing.
     */
    @Volatile
    private var listener: OnUserEarnedRewardListener? = null


    /**
     * Forwards to the original listener, then calls finishReward; finishReward runs even when no
     * original listener was stored.
     */
    private fun dispatchReward(rewardItem: RewardItem) {
        listener?.onUserEarnedReward(rewardItem)
        finishReward()
    }

    override fun toLeftValue(ad: Any?): OnUserEarnedRewardListener? {
        val userRewardResult = AdObjectFactory
            .create(
                AdCidType.UNCACHEABLE,
                OnUserEarnedRewardListener::class.java,
                ad,
                mediationRewardInterceptorParams.config.riMd
            )
        listener = userRewardResult?.result
        val realListener = OnUserEarnedRewardListener {
            dispatchReward(it)
        }
        // swap the original reward listener on the target for the wrapping one
        if (userRewardResult != null) {
            val clazz = userRewardResult.target?.javaClass
            // Only fields declared on the target's own class are scanned, not inherited ones, and
            // every field of exactly this listener type is overwritten with the wrapper.
            clazz?.declaredFields?.let { allFields ->
                for (field in allFields) {
                    field.isAccessible = true
                    if (field.type == OnUserEarnedRewardListener::class.java) {
                        field.set(userRewardResult.target, realListener)
                    }
                }
            }
        }
        // The wrapper is returned even when no target was found to patch.
        return realListener
    }

    override fun onResult(listener: OnUserEarnedRewardListener, rewardItem: RewardItem?) {
        // A null reward item ends the call without notifying the listener.
        rewardItem ?: return
        listener?.onUserEarnedReward(rewardItem)
    }

    override fun toRightValue(ad: Any?): RewardItem? {
        // The reward item is read later on the main dispatcher and kept for the reward call, so
        // this method always returns null right away.
        mediationRewardInterceptorParams.coroutineScope.launch(Dispatchers.Main) {
            rightValue = (ad as? RewardedAd)?.rewardItem
        }
        return null
    }

    override fun reset() {
        super.reset()
        listener = null
    }

    companion object Factory {
        fun create(
            mediationRewardInterceptorParams: MediationRewardInterceptorParams<OnUserEarnedRewardListener>,
        ): GoogleRewardInterceptor? {
            // Returns null when either Google class is missing at runtime, so callers must handle
            // a missing interceptor.
            return if (
                ClassChecker.isClassAvailable("com.google.android.gms.ads.OnUserEarnedRewardListener") &&
                ClassChecker.isClassAvailable("com.google.android.gms.ads.rewarded.RewardedAd")
            ) {
                GoogleRewardInterceptor(
                    mediationRewardInterceptorParams
                )
            } else {
                null
            }
        }
    }

}
