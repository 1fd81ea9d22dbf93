/*
 * Decides whether the device is online in two stages and caches the answer. checkConnectivity
 * first reads the app's network-connected flag. Only if that flag is true does it resolve
 * google.com and baidu.com in parallel on the IO scheduler, and the check succeeds if either name
 * resolves within five seconds. Any error, including the timeout, becomes false. The result is
 * stored in connected and passed to the optional callback, so isConnected reports the last
 * completed check, or false before any check completes.
 */
package app.network.connectivity

import android.content.Context
import android.util.Log

import app.application.BaseApplication

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.net.InetAddress
import java.util.concurrent.TimeUnit

class ConnectivityChecker(val context: Context) : Connectivity {

    var connected: Boolean = false

    override fun isConnected(): Boolean {
        return connected
    }

    /**
     * No observeOn is applied, so the callback runs on an Rx background thread and not on the
     * caller's thread.
     */
    override fun checkConnectivity(callback: AdCallback?) {
        currentSetting().subscribeOn(Schedulers.io()).flatMap {
            if (it) checkReachability(this) else Single.just(false)
        }.onErrorReturnItem(false).subscribe { r -> deliverResult(this, callback, r) }
    }

    companion object {
        fun publishResult(checker: ConnectivityChecker, callback: AdCallback?, result: Boolean) {
            deliverResult(checker, callback, result)
        }

        fun checkReachability(checker: ConnectivityChecker) = checker.checkWithTimeout()

        /**
         * A successful DNS lookup counts as reachable, and isGoogleReachable works the same way; a
         * failed lookup is logged and returns false instead of throwing.
         */
        fun isBaiduReachable(): Boolean {
            try {
                val address = InetAddress.getByName("baidu.com")
                return address.hostName.isNotEmpty()
            } catch (e: java.lang.Exception) {
                Log.e(getTag(), e.javaClass.simpleName + ": " + e.message)
            }
            return false
        }

        fun isGoogleReachable(): Boolean {
            try {
                val address = InetAddress.getByName("google.com")
                return address.hostName.isNotEmpty()
            } catch (e: java.lang.Exception) {
                Log.e(getTag(), e.javaClass.simpleName + ": " + e.message)
            }
            return false
        }

        fun applyFunction(function: (Boolean) -> Single<Boolean>, value: Any): Single<Boolean> {
            return function(value as Boolean)
        }

        /**
         * Casts the value to Boolean and applies the function. checkWithTimeout uses it with
         * IsTrueFunction, so any() completes with true on the first lookup that returns true.
         */
        fun testBoolean(function: (Boolean) -> Boolean, value: Any): Boolean {
            return function(value as Boolean)
        }

        fun deliverResult(checker: ConnectivityChecker, callback: AdCallback?, result: Boolean) {
            checker.connected = result
            callback?.onResult(result)
        }

    }

    class IsTrueFunction : (Boolean) -> Boolean {
        override fun invoke(value: Boolean): Boolean = (value)
        companion object {
            val instance = IsTrueFunction()
        }
    }

    /**
     * Single.just evaluates its argument at once, so the flag is read on the calling thread when
     * this is called, not when the Single is subscribed.
     */
    fun currentSetting(): Single<Boolean> = Single.just(BaseApplication.getActiveInstance().isNetworkConnected())

    fun baiduReachabilityObservable(): Single<Boolean> {
        return Single.fromCallable{ isBaiduReachable()} }

    fun googleReachabilityObservable(): Single<Boolean> {
        return Single.fromCallable{ isGoogleReachable()} }

    // Emits true if any of the hosts resolves, failing after 5 seconds
    fun checkWithTimeout(): Single<Boolean> = Single.merge(
        googleReachabilityObservable().subscribeOn(Schedulers.io()),
        baiduReachabilityObservable().subscribeOn(Schedulers.io()))
        .any { testBoolean(IsTrueFunction.instance, it) }
        .timeout(5L, TimeUnit.SECONDS)

}
