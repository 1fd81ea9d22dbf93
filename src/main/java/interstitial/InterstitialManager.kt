package interstitial

import android.app.Activity
import android.app.AlarmManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.consent.AdsConsentManager
import ads.AdCallback
import events.PendingTarget
import logging.Logger
import network.factory.AbstractNetworkFactory
import preferences.LtvPreferences
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Manages Interstitials according to current user configuration.
 *
 * @param sequential Shows the interstitials in sequential (configuration order) or parallel mode.
 * @param firstInSession Whether the first interstitial of the session can be cancelled with [cancelFirstInterstitial].
 */
class InterstitialManager(
    private val sequential: Boolean,
    private val firstInSession: Boolean,
    private val factory: AbstractNetworkFactory,
    private val dynamicParameters: DynamicParameters,
    private val adsConsent: AdsConsentManager,
    private val adPreferences: LtvPreferences,
    private val paidEventListener: AdCallback,
    private val interstitialEvents: PendingTarget,
) : InterstitialController {

    companion object {
        const val MAX_LOAD_ATTEMPTS = 3
    }

    private lateinit var requests: List<RequestInfo>
    private var activity: Activity? = null
    private var pendingReason: ShowOrigin = ShowOrigin.None
    private var firstSession = true
    private var active = false // Indicates if the InterstitialManager is enabled (between preload and onStop).
    private var dismissed = false // Indicates whether the last interstitial has been hidden by the user.

    // We use the handler to fire reloads for each Interstitial individually.
    // At the end, the onDestroy() MUST empty it, which will automatically cancel it.
    private var handler: Handler

    init {
        resetClickCount()
        requests = createRequests(factory)
        // Needs a Looper on the constructing thread, because myLooper() is null on a thread
        // without one and !! would throw.
        handler = Handler(Looper.myLooper()!!)
    }

    /**
     * Returns the highest priority loaded request, or null if there is none.
     */
    private fun findBestLoadedRequest(): RequestInfo? {
        return requests
            .filter { it.isLoaded }
            .reduceOrNull { a, b -> if (a.priority < b.priority) b else a }
    }


    /**
     * Increases the click count in persistence and returns the value of the new count.
     */
    private fun incrementClickCount(): Int {
        val clickCount = adPreferences.clickCount() + 1
        adPreferences.setClickCount(clickCount)
        return clickCount
    }

    /**
     * Returns `true` if some interstitial is in `LOADING`  state.
     */
    private fun hasLoadingRequest(): Boolean =
        requests.any { it.isLoading }

    /**
     * Creates the network and triggers the loading of the interstitial.
     */
    fun loadInterstitial(
        activity: Activity, info: RequestInfo, listener: InterstitialCallback,
    ) {
        if (!active) return
        val network = info.networkNickname
        val priority = getPriority(network) ?: return
        Logger.logger.info("Loading interstitial for \"$network\" (priority=$priority)")
        try {

            // A new adapter is created for each load. Any previous adapter is destroyed only by
            // reset.
            val adapter = factory.createAdapter(network)!!

            adapter.load(
                activity,
                adsConsent.consent(),
                listener,
                paidEventListener,
                "parallel"
            )
            // The state becomes LOADING only after load() returns. If createAdapter or load
            // throws, the request keeps its previous state and the listener gets onLoadError.
            info.startLoading(adapter, priority)
        } catch (e: Exception) {
            Logger.logger.error(e, "Error when loading interstitial for \"$network\"")
            listener.onLoadError()
        }
    }

    private fun logNextInterstitial(now: Long) {
        val clicksNeeded = dynamicParameters.clickThreshold()
        val interval = dynamicParameters.intervalMs()
        val clickCount = adPreferences.clickCount()
        val lastShownTime = adPreferences.lastShownTime()

        val clicksFaltan = max(0, clicksNeeded - clickCount)
        // The seconds left stay Long.MAX_VALUE when no interstitial was ever dismissed. For
        // example, with an interval of 60000 ms and 15000 ms since the last dismissal, this gives
        // 45.
        val tiempoFalta = if (lastShownTime == -1L) Long.MAX_VALUE
        else max(0L, interval - (now - lastShownTime)) / 1000

        val cad: String =
            if (firstSession) "now (session just started)"
            else "$clicksFaltan clicks left ${getOperatorName()} $tiempoFalta seconds left"

        Logger.logger.info(
            "Next interstitial at: $cad"
        )
    }

    /**
     * Returns `true` if the first interval has passed since the first display time, or if that time is not yet known or is in the future.
     *
     * @param now Probe date in milliseconds.
     */
    private fun passesFirstMinutes(now: Long): Boolean {
        val firstShownTime = adPreferences.firstShownTime()
        // -1 means the time is not known yet.
        return when {
            firstShownTime == -1L -> true
            // A first display time in the future, as after a clock change, does not block shows.
            firstShownTime > now -> true
            else -> now - firstShownTime >= dynamicParameters.firstIntervalMs()
        }
    }
    /**
     * Resets the click count in persistence.
     */
    private fun resetClickCount() {
        adPreferences.setClickCount(0)
    }

    /**
     * Retry request of interstitial.
     */
    private fun retryRequest(req: RequestInfo) {

        val act = activity ?: return

        val listener = createListener(req)
        // The first failure retries after 3 s and later failures after 10 s. Once loadAttempts
        // reaches MAX_LOAD_ATTEMPTS, retries stop here and loadRequest throttles further loads.
        val interval = when {
            req.loadAttempts <= 1 -> 3000L
            req.loadAttempts >= MAX_LOAD_ATTEMPTS -> {
                Logger.logger.info("Stopped retrying interstitial \"${req.networkNickname}\" at loadAttempts=${req.loadAttempts}.")
                // Ultimately it does nothing.
                return
            }
            else -> 10000L
        }
        // The request object is the token, so loadRequest can drop only the retries queued for
        // this request through removeCallbacksAndMessages(req.self()).
        handler.postAtTime(
            { loadInterstitial(act, req, listener) },
            req.self(),
            SystemClock.uptimeMillis() + interval
        )
    }

    /**
     * Attempt to display the Interstitial.
     */
    private fun showRequest(request: RequestInfo, origin: ShowOrigin) {
        if (!active) return
        val act = activity ?: return
        val intersti = request.interstitial!!
        if (intersti.show(act)) {
            firstSession = false
            resetClickCount()
            Logger.logger.info("Showing interstitial! (name=${request.networkNickname}, origin=${origin}, priority=${request.priority})")
            // onShown is posted to the main looper, so it runs after the current synchronized call
            // has finished.
            Handler(Looper.getMainLooper()).post {
                interstitialEvents.onShown()
            }
        } else {
            // When show() fails, the request is force-reloaded so that a fresh ad can replace it.
            loadRequest(true, request)

        }
    }

    @Synchronized
    override fun isTimeConditionMet(): Boolean =
        passesFirstMinutes(System.currentTimeMillis())

    override fun cancelFirstInterstitial() {
        if (firstInSession) {
            Logger.logger.info("Cancelling session first interstitial")
            // First interstitial has already run.
            firstSession = false
            // Clicks start at 1 instead of 0 once the first interstitial of the session is
            // skipped.
            adPreferences.setClickCountOnce(1)
        }
    }

    @Synchronized
    override fun preload(activity: Activity) {
        this.activity = activity
        active = true
        dismissed = false
        pendingReason = ShowOrigin.None
        // Preload only once the time to the first interstitial has passed.
        if (!isTimeConditionMet()) {
            Logger.logger.info("Ignoring preload request. User hasn't reached condition \"time to first interstitial\"")
        } else {
            interstitialEvents.onPreload()
            loadAllRequests(false)
        }
    }

    @Synchronized
    override fun onCreate() {
        // Deactivates without clearing activity or requests. preload turns the manager on again.
        active = false
    }

    @Synchronized
    override fun onDestroy() {
        destroyRequests()
        // Removes every pending retry. The requests were already reset just before, which destroys
        // their adapters.
        handler.removeCallbacksAndMessages(null)
        pendingReason = ShowOrigin.None
        active = false
        firstSession = true
    }

    @Synchronized
    override fun onStop() {
        handler.removeCallbacksAndMessages(null)
        pendingReason = ShowOrigin.None
        active = false
        dismissed = false
    }

    private fun handleRequest(request: RequestInfo, origin: ShowOrigin) {
        if (!active) {
            interstitialEvents.onNoAdAvailable()
        } else {
            showRequest(request, origin)
            pendingReason = ShowOrigin.None
        }
    }

    /**
     * Create an instance of the InterstitialCallback that will be the default listener of the advert's native callbacks.
     */
    private fun createListener(info: RequestInfo): InterstitialCallback {
        return object : InterstitialCallback() {
            override fun onLoaded() {
                // Callbacks lock on the manager, so they are serialised with the @Synchronized
                // public methods.
                synchronized(this@InterstitialManager) {
                    if (activity == null) return //inactive

                    info.markLoaded(System.currentTimeMillis())
                    Logger.logger.info("Interstitial for \"${info.networkNickname}\" loaded (priority=${info.priority})")
                    val mode = pendingReason
                    // A load that finishes with nothing waiting for it is simply kept loaded for
                    // the next showInterstitial.
                    if (mode == ShowOrigin.None) {
                        return
                    }
                    if (sequential) {
                        // Load order must be followed.
                        if (info == findFirstRequest()) {
                            handleRequest(info, mode)
                        }
                    } else {
                        // Parallel, any loaded ad can be displayed.
                        handleRequest(info, mode)
                    }
                }
            }

            override fun onDismiss() {
                synchronized(this@InterstitialManager) {

                    val now = System.currentTimeMillis()
                    // The interval between shows is measured from the moment the interstitial is
                    // dismissed, not from when it was shown.
                    adPreferences.setLastShownTime(now)

                    dismissed = true

                    // Forced reload, so the next show has a fresh ad without waiting for the
                    // hourly refresh.
                    loadRequest(true, info)
                }
            }

            override fun onLoadError() {
                synchronized(this@InterstitialManager) {

                    // Only if "load()" has been called on an activity or
                    // has not been destroyed currently.
                    if (activity == null || info.state != RequestState.LOADING) {
                        return
                    }

                    Logger.logger.info("Interstitial for \"${info.networkNickname}\" failed (attempts=${info.loadAttempts})")
                    info.markLoadError()
                    retryRequest(info)

                    // pendingReason is set only when showInterstitial chose to wait for a load
                    // that was in progress. If it is None, nobody is waiting for an answer.
                    val mode = pendingReason
                    if (mode == ShowOrigin.None) {
                        return
                    }

                    if (sequential) {
                        // Load order must be followed.
                        if (info == findFirstRequest()) {
                            // We will display some that finished
                            val lastLoaded = findBestLoadedRequest()
                            if (lastLoaded != null) {
                                // Just in case we had previously called "showInterstitial()"
                                // with the request in LOADING.
                                handleRequest(lastLoaded, mode)
                            } else {
                                // Nothing to display.
                                interstitialEvents.onNoAdAvailable()
                            }
                        } else {
                            interstitialEvents.onNoAdAvailable()
                        }
                    } else {
                        interstitialEvents.onNoAdAvailable()
                    }
                }
            }
        }
    }

    private fun createRequests(factory: AbstractNetworkFactory): List<RequestInfo> =
        factory.configurations.map { it.nickname }.map { RequestInfo(it) }

    @Synchronized
    override fun showInterstitial() {
        if (activity == null) return // It is no longer active, it does not evaluate.
        if (!active) return

        val now = System.currentTimeMillis()

        if (!passesFirstMinutes(now)) {
            Logger.logger.info("Can't show interstitial (first minutes condition)")
            return
        }

        for (request in requests) {
            // If any request was never loaded, everything is force-reloaded and this call counts
            // no click and shows nothing.
            if (request.isNotLoaded) {
                loadAllRequests(true)
                return
            }
        }

        // The count is persisted before the show decision, so every call that gets this far counts
        // as a click even when nothing is shown.
        val clickCount = incrementClickCount()
        val lastShownTime = adPreferences.lastShownTime()
        dismissed = false

        val needsByClicks = clickCount >= dynamicParameters.clickThreshold()
        // A lastShownTime of -1 means no interstitial was ever dismissed, so the time condition
        // cannot be met until one is.
        val needsByTime = lastShownTime != -1L && (now - lastShownTime) >= dynamicParameters.intervalMs()

        logNextInterstitial(now)

        // The counter is reset once the interstitial is displayed.
        val shouldShow = when (dynamicParameters.operator()) {
            LogicOperator.OR -> needsByClicks || needsByTime
            LogicOperator.AND -> needsByClicks && needsByTime
        }

        // The first call of a session shows even when neither condition is met, unless
        // cancelFirstInterstitial cleared firstSession.
        if (!shouldShow && !firstSession) {
            return
        }
        // found the time, let's decide which one and where.
        val mode = if (needsByClicks) {
            ShowOrigin.Zapping
        } else {
            ShowOrigin.Timer
        }

        val firstRequest = findFirstRequest()!!
        val lastRequestLoaded = findBestLoadedRequest()

        // "firstRequest" can't be null at this point.
        if (sequential) {
            // Follow the loading order.
            if (firstRequest.isLoaded) {
                // Display this one whenever it is
                pendingReason = ShowOrigin.None
                showRequest(firstRequest, mode)
            } else if (firstRequest.isLoading) {
                // We wait, onLoaded will take care of showing it
                pendingReason = mode
            } else { // Neither loaded nor loading.
                if (lastRequestLoaded != null) {
                    // But there is someone else in line and it is loaded.
                    // Let's just show it.
                    pendingReason = ShowOrigin.None
                    showRequest(lastRequestLoaded, mode)
                } else {
                    pendingReason = ShowOrigin.None
                    interstitialEvents.onNoAdAvailable()
                }
            }
        } else {
            if (lastRequestLoaded != null) {
                pendingReason = ShowOrigin.None
                showRequest(lastRequestLoaded, mode)
            } else if (hasLoadingRequest()) {
                pendingReason = mode
            } else {
                pendingReason = ShowOrigin.None
                interstitialEvents.onNoAdAvailable()
            }
        }
    }

    fun getPriority(network: String): Int? {
        // Priority is 100 minus the position in the network order, so the first network gets 100
        // and the third gets 98. Networks not in the order get null, and loadInterstitial then
        // skips them without calling the listener.
        val position = factory.networksOrder.indexOf(network)
        if (position == -1) return null
        return 100 - position
    }

    private fun isOlderThanHour(nowMs: Long, sinceMs: Long): Boolean =
        (nowMs - sinceMs) >= AlarmManager.INTERVAL_HOUR

    private fun destroyRequests() {
        for (req in requests) {
            req.reset()
        }
    }

    /**
     * Load or refresh all interstitials.
     *
     * @param forced Indicates whether loading is forced or not. Non-forced charging will not happen if any
     *               of the following is true:
     * - the request is still in `LOADING` state,
     * - the request is loaded from less than 1 hour
     */
    private fun loadAllRequests(forced: Boolean) {
        if (forced) {
            // Reset all. Delete previous messages
            // and trigger reloads immediately.
            handler.removeCallbacksAndMessages(null)
        }
        for (req in requests) {
            loadRequest(forced, req)
        }
    }

    /**
     * Load or refresh the interstitial `req`.
     *
     * @param forced Indicates whether a forced load is generated or not.
     * @param req Search info.
     */
    private fun loadRequest(forced: Boolean, req: RequestInfo) {
        // There's no way to load if the activity isn't started.
        val act = activity ?: return

        val now = System.currentTimeMillis()
        if (!forced) { // A forced load always starts from scratch.
            when (req.state) {
                RequestState.LOADED -> {
                    // Reload only if it was loaded more than an hour ago.
                    if (!isOlderThanHour(now, req.loadedAt!!)) {
                        return
                    }
                }

                RequestState.LOADING -> return

                RequestState.LOAD_ERROR -> {
                    // After too many failed attempts, wait before trying again.
                    if (req.loadAttempts >= MAX_LOAD_ATTEMPTS) {
                        // With attempts used up, a new load is allowed 5 minutes after the last
                        // attempt started. Earlier calls return without loading anything.
                        val timeSinceLastAttempt = now - req.lastLoadTime
                        val minutes = TimeUnit.MILLISECONDS.toMinutes(timeSinceLastAttempt)
                        if (minutes < 5) { // No fetches in 5 mins
                            Logger.logger.info("Throttled interstitial request (${req.networkNickname}) from LOAD_ERROR")
                            return
                        }
                        // let's start from scratch.
                        req.reset()
                    }
                }

                RequestState.NOT_LOADED -> req.reset()
            }
        } else {
            req.reset()
        }
        // Cancels any pending retry for this request before loading again, so a delayed retry
        // cannot start a second load on top of this one.
        handler.removeCallbacksAndMessages(req.self())
        loadInterstitial(act, req, createListener(req))
    }

    private fun getOperatorName(): String {
        return when (dynamicParameters.operator()) {
            LogicOperator.OR -> "OR"
            LogicOperator.AND -> "AND"
        }
    }

    /**
     * Returns the first request in configuration order.
     */
    private fun findFirstRequest(): RequestInfo? {
        return requests.firstOrNull()
    }
}
