/*
 * Checks that GoogleRewardInterceptor, given a weak reference to an ad, replaces the
 * OnUserEarnedRewardListener held by the ad's presenter, under a RewardedAdConfig built from a
 * JSON rewarded section. The ad and presenter are plain classes with the listener in a mutable
 * property, so the interceptor has to reach it inside the object graph. The scope it runs on is
 * cancelled after each test.
 */
package p.haeg.adapter

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class GoogleRewardInterceptorTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private class Presenter(var rewardListener: OnUserEarnedRewardListener?)
    private class Ad(val presenter: Presenter)

    @After
    fun stop() = scope.cancel()

    /** The listener the ad holds is swapped for the interceptor's, which still hands rewards on. */
    @Test
    fun swapsTheAdsRewardListenerAndPassesRewardsOn() {
        val rewards = mutableListOf<RewardItem>()
        val publisherListener = OnUserEarnedRewardListener { rewards.add(it) }
        val ad = Ad(Presenter(publisherListener))
        val config = RewardedAdConfig(JSONObject("""{"rewarded":{"ri_md":3}}"""))
        // create returns a nullable interceptor, and the !! makes the test fail at once if none
        // was made.
        val interceptor = GoogleRewardInterceptor.create(
            MediationRewardInterceptorParams(WeakReference(ad), EventBus(scope), scope, config, null)
        )!!

        val swapped = ad.presenter.rewardListener!!
        assertNotSame(publisherListener, swapped)
        // An empty anonymous RewardItem is enough, because only its identity is checked on the way
        // through to the publisher's listener.
        val item = object : RewardItem {}
        swapped.onUserEarnedReward(item)

        assertEquals(listOf(item), rewards)
        // Besides passing the reward on, the interceptor records that a reward was seen.
        assertTrue(interceptor.isRewardCalled())
    }
}
