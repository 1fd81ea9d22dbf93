/*
 * Tracks one network's interstitial through the NOT_LOADED, LOADING, LOADED and LOAD_ERROR states,
 * holding its adapter, attempt count and timestamps. All setters are private, so only the start,
 * mark and reset methods change it. isLoading and isLoaded also require an adapter to be present,
 * while isNotLoaded checks the state alone.
 */
package interstitial

/**
 * Load state of the interstitial of one network.
 */
class RequestInfo(val networkNickname: String) {
    var interstitial: InterstitialAdapter? = null
        private set
    var state: RequestState = RequestState.NOT_LOADED
        private set
    var lastLoadTime: Long = 0
        private set
    var loadedAt: Long? = null
        private set
    var loadAttempts = 0
        private set
    private var _priority = 0

    /**
     * Priority in the list of interstitials, set when loading starts.
     */
    val priority: Int
        get() = _priority

    val isLoading: Boolean
        get() = interstitial != null && state == RequestState.LOADING
    val isNotLoaded: Boolean
        get() = state == RequestState.NOT_LOADED
    val isLoaded: Boolean
        get() = interstitial != null && state == RequestState.LOADED

    fun markLoadError() {
        state = RequestState.LOAD_ERROR
        loadedAt = null
    }

    fun startLoading(interstitial: InterstitialAdapter, priority: Int) {
        this.state = RequestState.LOADING
        // Counts consecutive starts: only markLoaded and reset set it back to 0, so repeated
        // failures keep raising it.
        this.loadAttempts++
        this._priority = priority
        this.interstitial = interstitial
        this.lastLoadTime = System.currentTimeMillis()
        this.loadedAt = null
    }

    fun markLoaded(loadTime: Long) {
        state = RequestState.LOADED
        loadedAt = loadTime
        loadAttempts = 0
    }



    /**
     * Destroys any held adapter before dropping it; lastLoadTime is left unchanged.
     */
    fun reset() {
        interstitial?.destroy()
        interstitial = null
        loadAttempts = 0
        state = RequestState.NOT_LOADED
        _priority = 0
        loadedAt = null
    }

    fun self(): Any = this

    override fun toString(): String {
        return "RequestInfo(" +
                "interstitial=$interstitial, " +
                "priority=$_priority, " +
                "state=$state, " +
                "loadAttempts=$loadAttempts, " +
                "loading=$lastLoadTime, " +
                "success=$loadedAt)"
    }
}
