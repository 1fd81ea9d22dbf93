/*
 * Checks, 1.5 seconds after a reward log arrives, that the reward method ran exactly once. It logs
 * success when no failure was flagged, then resets the counter for the next test.
 */
package p.haeg.adapter

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal object RewardTestAutomation : TestLogger() {
    private var callCount = AtomicInteger(0)
    private var rewardStatus = -1


    fun getRewardStatus(): Int {
        return rewardStatus
    }

    fun scheduleRewardCheck(log: String) {
        DispatcherHolder.getSharedScope().launch {
            delay(1500L)
            // callCount is read when the delayed coroutine runs, so calls made during the 1500 ms
            // wait are counted too.
            logInfo("REWARD -> " + log.replace("ABNORMAL_AD ->", "RewardCallCount[" + callCount + "] "))

            if (callCount.get() != 1) {
                logError("Reward method invocation is incorrect [" + callCount + "] Should be invoked only once!")
            }

            if (getRewardStatus() != 100) {
                getRewardStatus()
            }

            if (!failed) {
                logSuccess(AdActivityHolder.CHECKBOX.getIcon() + lastMessage)
            }
            reset()
        }
    }

    @JvmStatic
    fun getCallCount(): AtomicInteger {
        return callCount
    }

    fun reset() {
        callCount.set(0)
        rewardStatus = -1
    }

}
