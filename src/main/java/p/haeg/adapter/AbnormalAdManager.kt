/*
 * Sends stored abnormal-ad records to an endpoint in batches on the shared coroutine scope,
 * deletes each batch the endpoint accepts, and lets callers clear records that have expired as of
 * a timestamp.
 */
package p.haeg.adapter

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AbnormalAdManager {

    private val handler by lazy { AbNormalAdManager.getInstance() }

    fun sendData(dispatcher: CoroutineDispatcher) {
        DispatcherHolder.getSharedScope().launch(dispatcher) {
            var isFailure = true
            // Loops while the scope is active and isFailure holds; isFailure is reset from the
            // batch's first value on each round and set true again on a FAILURE result.
            while (isActive && isFailure) {
                val pairAdsForSync = handler.getAdsForSync()
                if (pairAdsForSync.second.isEmpty()) {
                    break
                }
                isFailure = pairAdsForSync.first
                registerEndPoint(AbnormalAdsRequest(pairAdsForSync.second)) { result, _, _ ->
                    when (result) {
                        AdResult2.SUCCESS -> handler.deleteAds(pairAdsForSync.second)
                        AdResult2.FAILURE -> isFailure = true
                        AdResult2.FAILURE_AND_STOP -> this@launch.cancel()
                        else -> {}
                    }
                }
            }
        }
    }
    fun setTimestamp(timestamp: Long){
        handler.clearExpiredAds(timestamp)
    }
}
