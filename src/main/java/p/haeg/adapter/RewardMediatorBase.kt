/*
 * Delivers a reward result from a pair of values taken from the ad. A subclass extracts the left
 * and right values and handles the result in onResult. When the left value exists, listeners for
 * force-close and block events are subscribed. A force close posts the delivery to the main
 * thread, where the values are checked again and onResult and reset run. Reset clears both values,
 * releases the held references and unsubscribes every listener. rewardCalled records that a
 * delivery ran or finishReward was called.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdBlockReason
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal abstract class RewardMediatorBase<L : Any, R>(
    internal val mediationRewardInterceptorParams: MediationRewardInterceptorParams<L>
) {
    /**
     * Kept so reset can unsubscribe exactly what registerListeners subscribed.
     */
    private val listeners = mutableListOf<EventData<*>>()
    private val rewardCalled = AtomicBoolean(false)

    @Volatile private var leftValue: L? = null
    @Volatile var rightValue: R? = null

    init {
        // The weak reference must still hold the ad at construction; otherwise the !! throws a
        // NullPointerException.
        val ad = mediationRewardInterceptorParams.weakRefOfAd.get()!!
        leftValue = toLeftValue(ad)
        rightValue = toRightValue(ad)
        registerListeners()
    }

    protected abstract fun onResult(left: L, right: R)
    abstract fun toLeftValue(adObject: Any?): L?
    abstract fun toRightValue(adObject: Any?): R

    fun isRewardCalled(): Boolean {
        return rewardCalled.get()
    }

    fun beforeAdForceClose(adEvent: Any?) {
        callRewardListenerManually()
    }

    fun onAdBlocked(reasons: Array<AdBlockReason>) {
        // The state is cleared only when hasNonForceCloseReason returns false for the given
        // reasons.
        if (!BlockReasonChecker.INSTANCE.hasNonForceCloseReason(reasons)) {
            reset()
        }
    }

    fun finishReward() {
        rewardCalled.set(true)
        reset()
    }

    @Suppress("UNCHECKED_CAST")
    fun callRewardListenerManually() {
        if (leftValue == null) return
        if (rightValue == null) return

        // The values are read again when the coroutine runs on the main thread
        DispatcherHolder.getSharedScope().launch(Dispatchers.Main) {
            // The values are checked again because reset may clear them before the coroutine runs,
            // and rewardCalled is set only once both are present.
            val left = leftValue ?: return@launch
            val right = rightValue ?: return@launch
            rewardCalled.set(true)
            handleResult(left, right)
        }
    }

    protected open fun reset() {
        leftValue = null
        rightValue = null
        mediationRewardInterceptorParams.clearReferences()
        mediationRewardInterceptorParams.eventBus.unsubscribeAll(listeners)
    }

    /**
     * Synchronized, so a result and its reset finish before another delivery can run.
     */
    @Synchronized
    private fun handleResult(left: L, right: R) {
        onResult(left, right)
        reset()
    }

    fun registerListeners() {
        // Without a left value, nothing is subscribed, so force-close and block events are never
        // handled.
        if (leftValue != null) {
            listeners.add(
                EventData(
                    AdEventType.BEFORE_AD_FORCE_CLOSED,
                    ::beforeAdForceClose
                )
            )
            listeners.add(
                EventData(
                    AdEventType.ON_AD_BLOCKED,
                    ::onAdBlocked
                )
            )
            mediationRewardInterceptorParams.eventBus.subscribeAll(listeners)
        }
    }
}
